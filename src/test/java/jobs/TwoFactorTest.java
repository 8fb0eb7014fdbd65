package jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.device.DeviceTracker;
import standin.doorreader.DoorReaderStandIn;

/**
 * J12, two-factor opening (notification variant): a reader whose name asks for a second factor is
 * not opened while the app is in the background; a notification asks for the confirmation instead.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest extends SignedInAppBase {

    @Override
    Path dataFile() throws Exception {
        return ExtraDoors.file();
    }

    @Test
    public void inTheBackgroundANotificationAsksAndTheDoorStaysShut() throws Exception {
        DoorReaderStandIn reader = place(10004);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1); // Nearby
        ListView list = main.findViewById(R.id.ReaderList);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        DeviceTracker tracker = (DeviceTracker) list.getAdapter().getItem(0);
        OmcSettings.setBackgroundServices(true); // the app keeps working while in the background
        controller.pause();

        DoorScanManager.getInstance().openDoor(tracker.getRepresentativeRecord(), true);

        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1036));
        assertEquals(0, reader.getConnectionCount());
    }
}
