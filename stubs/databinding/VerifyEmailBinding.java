// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_cumulus_login.xml (activation code and e-mail of the cloud sign-up).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.brivono.lenel.omc.R;

public abstract class VerifyEmailBinding extends ViewDataBinding {

    public final EditText etAuthCode;
    public final EditText etEmail;
    public final ImageView imgClearAuthcode;
    public final ImageView imgClearEmail;
    public final TextView txtErrorMessage;
    public final Button btnSubmit;
    public final TextView btnResendCode;
    public final Button btnLockoutMessage;
    public final LinearLayout layoutLockoutMessage;
    public final TextView txtLockoutMessage;
    public final ProgressBar progressBar;

    protected VerifyEmailBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        etAuthCode = root.findViewById(R.id.etAuthCode);
        etEmail = root.findViewById(R.id.etEmail);
        imgClearAuthcode = root.findViewById(R.id.imgClearAuthcode);
        imgClearEmail = root.findViewById(R.id.imgClearEmail);
        txtErrorMessage = root.findViewById(R.id.txtErrorMessage);
        btnSubmit = root.findViewById(R.id.btnSubmit);
        btnResendCode = root.findViewById(R.id.btnResendCode);
        btnLockoutMessage = root.findViewById(R.id.btnLockoutMessage);
        layoutLockoutMessage = root.findViewById(R.id.layoutLockoutMessage);
        txtLockoutMessage = root.findViewById(R.id.txtLockoutMessage);
        progressBar = root.findViewById(R.id.progressBar);
    }

    public static VerifyEmailBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_cumulus_login, null, false);
    }

    /** Binds a view inflated from the layout (its root, as the mapper would). */
    public static VerifyEmailBinding bind(View view) {
        return new databinding.ActivityCumulusLoginBindingImpl(null, view);
    }
}
