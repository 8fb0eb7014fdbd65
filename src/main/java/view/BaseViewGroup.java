package view;

import android.view.ViewGroup;

/**
 * Base for view groups built with a null Context passed to ViewGroup.
 */
public abstract class BaseViewGroup extends ViewGroup {
    protected BaseViewGroup() {
        super(null);
    }
}
