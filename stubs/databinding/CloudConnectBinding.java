// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_settings_cloud_connect.xml (cloud backup settings).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.brivono.lenel.omc.R;
import databinding.HeaderRowBinding;

public abstract class CloudConnectBinding extends ViewDataBinding {

    public final TextView titleText;
    public final LinearLayout backupOffLayout;
    public final LinearLayout backupOnLayout;
    public final TextView backupDateView;
    public final Switch backupSwitch;
    public final TextView backupTimeView;
    public final TextView failTimeView;
    public final HeaderRowBinding toolbar;

    protected CloudConnectBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        titleText = root.findViewById(R.id.titleText);
        backupOffLayout = root.findViewById(R.id.backupOffLayout);
        backupOnLayout = root.findViewById(R.id.backupOnLayout);
        backupDateView = root.findViewById(R.id.backupDateView);
        backupSwitch = root.findViewById(R.id.backupSwitch);
        backupTimeView = root.findViewById(R.id.backupTimeView);
        failTimeView = root.findViewById(R.id.failTimeView);
        toolbar = HeaderRowBinding.bind(root.findViewById(R.id.toolbar));
    }

    public static CloudConnectBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_settings_cloud_connect, null, false);
    }

    /** Binds a view inflated from the layout (its root, as the mapper would). */
    public static CloudConnectBinding bind(View view) {
        return new databinding.ActivitySettingsCloudConnectBindingImpl(null, view);
    }
}
