/*
 * Stand-in for the Play Store app's in-app update service, which AppUpdateManagerFactory.create
 * binds to: a Robolectric shadow (register it with @Config(shadows = ...)) that hands out the
 * app-update library's own FakeAppUpdateManager, one per run, which the test drives (update
 * available, user accepts, download completes, ...).
 */
package standin.playservices;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {
    private static FakeAppUpdateManager manager;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return get(context);
    }

    /** The manager the app receives; created on first use. */
    public static synchronized FakeAppUpdateManager get(Context context) {
        if (manager == null) {
            manager = new FakeAppUpdateManager(context.getApplicationContext());
        }
        return manager;
    }

    @Resetter
    public static synchronized void reset() {
        manager = null;
    }
}
