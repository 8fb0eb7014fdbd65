// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/fw_custom_progress_bar.xml.
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.brivono.lenel.omc.R;

public class FwCustomProgressBarBindingImpl extends FwCustomProgressBarBinding {

    public FwCustomProgressBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (TextView) root.findViewById(R.id.message_text));
    }
}
