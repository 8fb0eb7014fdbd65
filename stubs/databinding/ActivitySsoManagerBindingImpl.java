// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_sso_manager.xml.
package databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;

import com.brivono.lenel.omc.R;

public class ActivitySsoManagerBindingImpl extends ActivitySsoManagerBinding {

    public ActivitySsoManagerBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (WebView) root.findViewById(R.id.web_view));
    }
}
