// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_authorize_eula.xml (the legal terms screen).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.brivono.lenel.omc.R;

public abstract class ActivityAuthorizeEulaBinding extends ViewDataBinding {

    public final TextView legalText;
    public final CheckBox acceptCheckBox;
    public final Button acceptButton;

    protected ActivityAuthorizeEulaBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        legalText = root.findViewById(R.id.legalText);
        acceptCheckBox = root.findViewById(R.id.acceptCheckBox);
        acceptButton = root.findViewById(R.id.acceptButton);
    }

    public static ActivityAuthorizeEulaBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_authorize_eula, null, false);
    }

    /** Binds a view inflated from the layout (its root, as the mapper would). */
    public static ActivityAuthorizeEulaBinding bind(View view) {
        return new databinding.ActivityAuthorizeEulaBindingImpl(null, view);
    }
}
