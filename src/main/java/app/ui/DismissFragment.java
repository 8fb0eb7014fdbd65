package app.ui;

import util.ViewUtil;
import logging2.OmcLog;

import android.app.Fragment;
import android.os.Looper;

/**
 * Provides a base class for fragments that can be dismissed.
 */
public class DismissFragment extends RestartAwareFragment {

    /**
     * Removes the given fragment, switching to the UI thread first when called from another thread.
     * @param fragment The fragment to close.
     */
    private void dismissFragment(final Fragment fragment) {
        if (fragment != null) {
            // Only the main thread commits the removal. Any other thread re-posts the same call
            // through runOnUiThread, which then takes this branch.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    fragment.getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
                } catch (Exception ex) {
                    // A failed removal, for example when the fragment no longer has an activity,
                    // is logged and not rethrown.
                    OmcLog.error(ViewUtil.class, "dismissFragment", ex);
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissFragment(fragment);
                    }
                });
            }
        }
    }

    /**
     * Dismiss this fragment.
     */
    public void dismiss() {
        dismissFragment(this);
    }
}
