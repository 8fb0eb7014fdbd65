// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_auth_login.xml (the auth-code sign-in screen).
package bindings;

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

public abstract class VerifyAuthcodeBinding extends ViewDataBinding {

    public final EditText editAuthCode;
    public final EditText editServerUrl;
    public final ImageView imgClearAuthCode;
    public final ImageView imgClearServerURL;
    public final TextView txtAuthCodeError;
    public final TextView txtServerUrlError;
    public final Button btnAuthcodeLogin;
    public final Button buttonLockoutMessage;
    public final LinearLayout lockoutLayout;
    public final TextView txtLockoutMessage;
    public final ProgressBar progressView;

    protected VerifyAuthcodeBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        editAuthCode = root.findViewById(R.id.editAuthCode);
        editServerUrl = root.findViewById(R.id.editServerUrl);
        imgClearAuthCode = root.findViewById(R.id.imgClearAuthCode);
        imgClearServerURL = root.findViewById(R.id.imgClearServerURL);
        txtAuthCodeError = root.findViewById(R.id.txtAuthCodeError);
        txtServerUrlError = root.findViewById(R.id.txtServerUrlError);
        btnAuthcodeLogin = root.findViewById(R.id.btnAuthcodeLogin);
        buttonLockoutMessage = root.findViewById(R.id.buttonLockoutMessage);
        lockoutLayout = root.findViewById(R.id.lockoutLayout);
        txtLockoutMessage = root.findViewById(R.id.txtLockoutMessage);
        progressView = root.findViewById(R.id.progressView);
    }

    public static VerifyAuthcodeBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_auth_login, null, false);
    }

    /** Binds a view inflated from the layout (its root, as the mapper would). */
    public static VerifyAuthcodeBinding bind(View view) {
        return new databinding.ActivityAuthLoginBindingImpl(null, view);
    }
}
