package view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base for view groups, built with the Context that ViewGroup needs.
 */
public abstract class BaseViewGroup extends ViewGroup {
    protected BaseViewGroup(Context context) {
        super(context);
    }
}
