// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/activity_test.xml, which has no views with ids.
package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityTestBinding extends ViewDataBinding {

    protected ActivityTestBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
