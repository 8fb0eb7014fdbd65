package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import app.notification.RatingPrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.playservices.ShadowAppUpdateManagerFactory;

/**
 * J26: the Play Store (its app-update library's fake, through the stand-in shadow) reports an
 * update; the app announces it with a notification, and asks at most once per four hours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppUpdateManagerFactory.class)
public class UpdateCheckTest {

    @Test
    public void availableUpdateIsAnnouncedAndItsFlexibleFlowOffered() {
        Application app = BackgroundJobsHost.bluetoothOn();
        FakeAppUpdateManager store = ShadowAppUpdateManagerFactory.get(app);
        store.setUpdateAvailable(1000);

        RatingPrompt.getInstance().requestReview(app);
        BackgroundJobsHost.waitUntil(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1035) != null);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1035);
        assertEquals(app.getString(0x7f110035), shadowOf(shown).getContentTitle().toString());

        // The manager RatingPrompt keeps is the one MainActivity's flexible flow goes through.
        assertTrue(RatingPrompt.getInstance().getReviewManager() == store);
    }

    @Test
    public void noUpdateNoAnnouncementAndChecksAreRateLimited() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppUpdateManagerFactory.get(app).setUpdateNotAvailable();
        RatingPrompt.getInstance().requestReview(app);
        BackgroundJobsHost.waitUntil(() -> true);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

        RatingPrompt.getInstance().shouldRequest();
        assertFalse(RatingPrompt.getInstance().shouldRequest());
    }
}
