// Stands in for code that the data binding build step generates from the layout named below
// (AndroidX data binding is not served by any registry): a plain class that binds the layout's
// views by id. Layout: res/layout/header_row.xml (a screen's title row, included by others).
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class HeaderRowBindingImpl extends HeaderRowBinding {

    public HeaderRowBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
