package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.MainActivity;

import app.database.RequestEntry;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import app.notification.NotificationHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.credentialserver.CredentialServerStandIn;
import standin.doorreader.DoorReaderStandIn;

/** Notifications are posted, a tap acts on them in the main screen, a swipe marks them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NotificationsTest {

    @Test
    public void tappingAPathwayNotificationStartsThePathwayAndSwipingMarksIt() throws Exception {
        Application app = PathwayJobSetup.phone();
        OmcSettings.setCumulusEulaAccepted(true);
        ArrayList<FavouriteReader> readers = new ArrayList<>();
        readers.add(new FavouriteReader("Front Door", 10001));
        RequestEntry pathway = new RequestEntry("Morning", readers, 5L, null, "");
        PathwayManager.getInstance().addPathway(pathway);

        NotificationHelper.getInstance(app).addPathwayNotification(pathway);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getNotification("P0", 11);
        assertNotNull(posted);

        Intent tap = shadowOf(posted.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pathway, PathwayManager.getInstance().getRunningPathway());

        posted.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Field names = DoorScanManager.class.getDeclaredField("pathwayNames");
        names.setAccessible(true);
        assertTrue(((Set<?>) names.get(DoorScanManager.getInstance())).contains("P0"));
    }

    @Test
    public void aPathwayReaderMetInTheBackgroundIsAnnouncedByNameWithItsPathway() throws Exception {
        Application app = PathwayJobSetup.phone();
        CredentialServerStandIn server = BackgroundJobsHost.startServer(null);
        DoorReaderStandIn frontDoor = DoorReaderStandIn.fromDataFile(BackgroundJobsHost.DATA_FILE, 10001);
        try {
            BackgroundJobsHost.signIn(server);
            OmcSettings.setCumulusEulaAccepted(true);
            OmcSettings.setBackgroundServices(true);
            OmcSettings.setNotificationsForPathways(true);
            FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001));
            ArrayList<FavouriteReader> readers = new ArrayList<>();
            readers.add(new FavouriteReader("Front Door", 10001));
            PathwayManager.getInstance().addPathway(new RequestEntry("Morning", readers, 5L, null, ""));
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop(); // the phone goes in the pocket
            frontDoor.placeNearPhone(app); // and, moving, comes to the reader

            NotificationManager manager = app.getSystemService(NotificationManager.class);
            BackgroundJobsHost.waitUntil(() -> shadowOf(manager).getNotification(10001) != null);
            View shown = shadowOf(manager).getNotification(10001).contentView.apply(app, null);
            String title = ((TextView) shown.findViewById(R.id.titleview)).getText().toString();
            String body = ((TextView) shown.findViewById(R.id.bodyview)).getText().toString();
            assertTrue(title, title.contains("Front Door"));
            assertTrue(body, body.contains("Morning"));
        } finally {
            frontDoor.moveAway();
            BackgroundJobsHost.endFramework();
            server.stop();
        }
    }

    @Test
    public void geofenceAndTwoFactorNotificationsLeadToTheMainScreen() {
        Application app = PathwayJobSetup.phone();
        NotificationHelper helper = NotificationHelper.getInstance(app);
        helper.postGeofenceNotification(app, "Entered Morning");
        helper.postTwoFactorNotification("Confirm to open", "Front Door", "open", "10001");
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        Notification geofence = shadowOf(manager).getNotification(1002);
        assertEquals(app.getString(R.string.geofence_title), geofence.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Entered Morning", geofence.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification twoFactor = shadowOf(manager).getNotification(1036);
        assertEquals("10001", twoFactor.extras.getString("deviceSerialNumber"));
        Intent tap = shadowOf(twoFactor.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("10001", tap.getBundleExtra("twofactor").getString("deviceSerialNumber"));
    }
}
