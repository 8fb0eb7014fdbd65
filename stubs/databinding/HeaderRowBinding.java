// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/header_row.xml (a screen's title row, included by others).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.brivono.lenel.omc.R;

public abstract class HeaderRowBinding extends ViewDataBinding {

    public final TextView title;

    protected HeaderRowBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        title = root.findViewById(R.id.title);
    }

    public static HeaderRowBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.header_row, null, false);
    }

    /** Binds a view inflated from the layout (its root, as the mapper would). */
    public static HeaderRowBinding bind(View view) {
        return new databinding.HeaderRowBindingImpl(null, view);
    }
}
