package jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.widget.ListView;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;

import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.DeviceTracker;
import standin.doorreader.DoorReaderStandIn;

/**
 * Two-factor opening: a reader whose name asks for a second factor ("yy...yy") opens from the
 * main screen only after the phone's lock-screen confirmation, and not after a refusal, which is
 * shown; while the app is in the background it is not opened, a notification asks instead.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest extends SignedInAppBase {

    @Override
    Path dataFile() throws Exception {
        return ExtraDoors.file();
    }

    /** A phone with a screen lock, past the app's first start (onboarding seen, so the main screen stays). */
    @Before
    public void lockedPhonePastFirstStart() {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        OmcSettings.setAppVersion(123);
    }

    @Test
    public void inTheBackgroundANotificationAsksAndTheDoorStaysShut() throws Exception {
        DoorReaderStandIn reader = place(10004);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = nearbyList(controller.get());
        DeviceTracker tracker = (DeviceTracker) list.getAdapter().getItem(0);
        OmcSettings.setBackgroundServices(true); // the app keeps working while in the background
        controller.pause();

        DoorScanManager.getInstance().openDoor(tracker.getRepresentativeRecord(), true);

        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1036));
        assertEquals(0, reader.getConnectionCount());
    }

    @Test
    public void inTheBackgroundWithBackgroundServicesOffTheNotificationStillAsks() throws Exception {
        DoorReaderStandIn reader = place(10004);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DeviceTracker tracker = (DeviceTracker) nearbyList(controller.get()).getAdapter().getItem(0);
        controller.pause(); // background services are off: the paused main screen lets go of the app

        DoorScanManager.getInstance().openDoor(tracker.getRepresentativeRecord(), true);

        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1036));
        assertEquals(0, reader.getConnectionCount());
    }

    @Test
    public void onTheMainScreenTheReaderOpensAfterTheConfirmation() throws Exception {
        DoorReaderStandIn reader = place(10004);
        MainActivity main = tapOpenOnMainScreen();

        ShadowActivity.IntentForResult confirm = confirmation(main);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.intent.getAction());
        assertEquals(0, reader.getConnectionCount()); // nothing opens before the user confirms

        shadowOf(main).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        waitUntil(() -> reader.getOpenCount() == 1);
        assertEquals(KEY_SERIAL, reader.getOpens().get(0).keySerialNumber);
    }

    @Test
    public void aRefusedConfirmationIsShownAndTheDoorStaysShut() throws Exception {
        DoorReaderStandIn reader = place(10004);
        MainActivity main = tapOpenOnMainScreen();

        shadowOf(main).receiveResult(confirmation(main).intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> true);

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refusal);
        assertEquals(main.getString(0x7f11025b), shadowOf(refusal).getMessage().toString()); // "The confirmation failed; ..."
        assertEquals(0, reader.getConnectionCount());
    }

    /** The user selects the nearby reader on the main screen and taps Open. */
    private MainActivity tapOpenOnMainScreen() {
        MainActivity main = selectNearbyReader();
        main.findViewById(R.id.card_open_button).performClick();
        return main;
    }

    /** The lock screen's confirmation the main screen started for its result. */
    private static ShadowActivity.IntentForResult confirmation(MainActivity main) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != CredentialSyncManager.getSharedFramework().getTwoFactorRequestCode());
        assertNotNull(started);
        return started;
    }
}
