// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_auth_login.xml (the auth-code sign-in screen).
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import bindings.VerifyAuthcodeBinding;

public class ActivityAuthLoginBindingImpl extends VerifyAuthcodeBinding {

    public ActivityAuthLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
