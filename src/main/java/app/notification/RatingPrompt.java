/*
 * Holds a single, eagerly created instance that checks through the Play Core update manager
 * whether an app update exists, and that rate-limits prompts. checkForUpdate asks for update info
 * and, on success, posts a simple notification when an update is available. shouldRequest lets
 * callers through at most once per intervalSeconds.
 */
package app.notification;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

public class RatingPrompt {
    public static int REQUEST_CODE = 1001;

    private static volatile RatingPrompt instance = new RatingPrompt();

    /**
     * Set by checkForUpdate and null until then.
     */
    private AppUpdateManager updateManager = null;
    /**
     * Time of the last true result from shouldRequest, in seconds since the epoch; 0 means there
     * has been none.
     */
    private long lastRequestTime = 0;
    private int intervalSeconds = 14400;

    private static void postUpdateNotification(Context context, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            NotificationHelper.getInstance(context).postSimpleNotification(context.getResources().getString(2131820596), context.getResources().getString(2131820597));
        }
    }

    public static synchronized RatingPrompt getInstance() {
        RatingPrompt ratingPrompt;
        synchronized (RatingPrompt.class) {
            ratingPrompt = instance;
        }
        return ratingPrompt;
    }

    public void checkForUpdate(final Context context) {
        // Each call replaces any earlier manager. The listener runs asynchronously, and only if
        // the request succeeds.
        this.updateManager = AppUpdateManagerFactory.create(context);
        this.updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> postUpdateNotification(context, appUpdateInfo));
    }

    public AppUpdateManager getUpdateManager() {
        return this.updateManager;
    }

    /**
     * Returns true on the first call, or once more than intervalSeconds have passed, and records
     * the time only in that case. With lastRequestTime 1000, a call at 15000 gives 14000 and
     * returns false; a call at 15401 returns true.
     */
    public boolean shouldRequest() {
        if (this.lastRequestTime != 0 && System.currentTimeMillis() / 1000 - this.lastRequestTime <= this.intervalSeconds) {
            return false;
        }
        this.lastRequestTime = System.currentTimeMillis() / 1000;
        return true;
    }
}
