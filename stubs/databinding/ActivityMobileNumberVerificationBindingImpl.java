// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_mobile_number_verification.xml (the mobile-number sign-up screen).
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import f2.VerifyMobileNumberBinding;

public class ActivityMobileNumberVerificationBindingImpl extends VerifyMobileNumberBinding {

    public ActivityMobileNumberVerificationBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
