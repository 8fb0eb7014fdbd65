package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.Button;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.MainActivity;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import app.notification.RatingPrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.playservices.ShadowAppUpdateManagerFactory;

/**
 * The Play Store (its app-update library's fake, through the stand-in shadow) reports an
 * update; the app announces it with a notification, whose tap checks for the update again, and asks
 * at most once per four hours. On the main screen, once the credentials are checked, the flexible
 * update flow is offered; when the download completes the screen offers a restart, which installs
 * the update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppUpdateManagerFactory.class)
public class UpdateCheckTest extends SignedInAppBase {

    @Test
    public void availableUpdateIsAnnouncedAndItsFlexibleFlowOffered() {
        Application app = BackgroundJobsHost.bluetoothOn();
        FakeAppUpdateManager store = ShadowAppUpdateManagerFactory.get(app);
        store.setUpdateAvailable(1000);

        RatingPrompt.getInstance().checkForUpdate(app);
        BackgroundJobsHost.waitUntil(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1035) != null);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1035);
        assertEquals(app.getString(0x7f110035), shadowOf(shown).getContentTitle().toString());

        // The manager RatingPrompt keeps is the one MainActivity's flexible flow goes through.
        assertTrue(RatingPrompt.getInstance().getUpdateManager() == store);
    }

    @Test
    public void onTheMainScreenTheFlexibleUpdateDownloadsThenARestartInstallsIt() {
        FakeAppUpdateManager store = ShadowAppUpdateManagerFactory.get(app);
        store.setUpdateAvailable(1000);
        OmcSettings.setAppVersion(123); // past the first start, so the main screen stays
        MainActivity main = startMainScreen();
        waitUntil(store::isConfirmationDialogVisible);

        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains(main.getString(R.string.update_finished_message)));

        Button restart = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(main.getString(R.string.update_finished_action), restart.getText().toString());
        restart.performClick();
        waitUntil(() -> true);
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void tappingTheUpdateNotificationStartsTheUpdateCheck() {
        FakeAppUpdateManager store = ShadowAppUpdateManagerFactory.get(app);
        store.setUpdateAvailable(1000);
        OmcSettings.setAppVersion(123);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(store::isConfirmationDialogVisible);
        store.userRejectsUpdate(); // the main screen's own offer, declined

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1035);
        main.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        waitUntil(store::isConfirmationDialogVisible);
        ShadowAppUpdateManagerFactory.reset(); // Robolectric keeps the stand-in's fake between tests
    }

    @Test
    public void noUpdateNoAnnouncementAndChecksAreRateLimited() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppUpdateManagerFactory.get(app).setUpdateNotAvailable();
        RatingPrompt.getInstance().checkForUpdate(app);
        BackgroundJobsHost.waitUntil(() -> true);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

        RatingPrompt.getInstance().shouldRequest();
        assertFalse(RatingPrompt.getInstance().shouldRequest());
    }
}
