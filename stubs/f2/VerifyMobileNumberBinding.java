// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_mobile_number_verification.xml (the mobile-number sign-up screen).
package f2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.brivono.lenel.omc.R;

public abstract class VerifyMobileNumberBinding extends ViewDataBinding {

    public final TextView countryText;
    public final EditText phoneInput;
    public final TextView errorText;
    public final Button continueButton;
    public final ProgressBar progressBar;
    public final LinearLayout spinnerLayout;
    public final Spinner spinner;
    public final TextView versionTextView;

    protected VerifyMobileNumberBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        countryText = root.findViewById(R.id.countryText);
        phoneInput = root.findViewById(R.id.phoneInput);
        errorText = root.findViewById(R.id.errorText);
        continueButton = root.findViewById(R.id.continueButton);
        progressBar = root.findViewById(R.id.progressBar);
        spinnerLayout = root.findViewById(R.id.spinnerLayout);
        spinner = root.findViewById(R.id.spinner);
        versionTextView = root.findViewById(R.id.version_text_view);
    }

    public static VerifyMobileNumberBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_mobile_number_verification, null, false);
    }

    /** Binds a view inflated from the layout (its root, as the mapper would). */
    public static VerifyMobileNumberBinding bind(View view) {
        return new databinding.ActivityMobileNumberVerificationBindingImpl(null, view);
    }
}
