// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_authorize_eula.xml (the legal terms screen).
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityAuthorizeEulaBindingImpl extends ActivityAuthorizeEulaBinding {

    public ActivityAuthorizeEulaBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
