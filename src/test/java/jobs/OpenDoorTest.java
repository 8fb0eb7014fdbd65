package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.OmcDatabase;
import app.readers.InfoBottomSheetDialog;
import standin.doorreader.DoorReaderStandIn;

/**
 * Open a door: on the main screen the user selects the nearby reader and taps Open; the
 * stand-in reader opens, the card shows success, the open is counted and the next sync uploads the
 * event to the stand-in credential server; until then the event waiting to upload doesn't stop the
 * next start's scan; a sync never opens the selected reader by itself. A reader holding another
 * key refuses, the error is shown and no open is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest extends SignedInAppBase {

    @Test
    public void openShowsSuccessAndNextSyncUploadsTheEvent() throws Exception {
        DoorReaderStandIn reader = place(10001);
        MainActivity main = selectNearbyReader();

        main.findViewById(R.id.card_open_button).performClick();

        waitUntil(() -> main.getString(R.string.STR_STATUS_SUCCESS).equals(String.valueOf(title(main))));
        assertEquals(1, reader.getOpenCount());
        assertEquals(KEY_SERIAL, reader.getOpens().get(0).keySerialNumber);
        assertEquals(1, OmcDatabase.getOpenCount(10001));

        waitUntil(() -> !CredentialSyncManager.isSyncInProgress());
        AtomicReference<Object> result = new AtomicReference<>("pending");
        CredentialSyncManager.performSync(true, callback(result));
        waitUntil(() -> !"pending".equals(result.get()));
        boolean uploaded = false;
        for (JsonObject event : server.listUploads("activity")) {
            uploaded |= event.get("DeviceSerial").getAsLong() == 10001L && event.get("KeySerial").getAsLong() == KEY_SERIAL;
        }
        assertTrue(server.listUploads("activity").toString(), uploaded);
    }

    @Test
    public void aSyncWithAReaderNearbyAndNothingTappedOpensNoDoor() throws Exception {
        DoorReaderStandIn reader = place(10001);
        nearbyList(startMainScreen());
        waitUntil(() -> DoorScanManager.selectedDevice != null); // the nearest reader, chosen by the app

        OmcSettings.setLastCredentialSyncTime(0); // the key is due for a sync
        DoorScanManager.getInstance().syncIfNeeded();
        waitUntil(() -> OmcSettings.getLastCredentialSyncTime() > 0 && !CredentialSyncManager.isSyncInProgress());
        DoorScanManager.getInstance().syncIfNeeded(); // now no sync is due
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> reader.getOpenCount() > 0 || System.currentTimeMillis() > end);
        assertEquals(0, reader.getOpenCount());
    }

    @Test
    public void withTheEventStillToUploadTheNextStartScansAndListsTheReader() throws Exception {
        DoorReaderStandIn reader = place(10001);
        selectNearbyReader().findViewById(R.id.card_open_button).performClick();
        waitUntil(() -> reader.getOpenCount() == 1);
        waitUntil(() -> DoorManager.getInstance().getDoorState() == DoorManager.DoorState.lockedState);

        nearbyList(restartApp());
        assertTrue(server.listUploads("activity").isEmpty());
    }

    @Test
    public void readerWithAnotherKeyRefusesAndTheErrorIsShown() throws Exception {
        DoorReaderStandIn reader = DoorReaderStandIn.fromDataFile(DATA, 10002, "00112233445566778899AABBCCDDEEFF");
        readers.add(reader);
        reader.placeNearPhone(app);
        MainActivity main = selectNearbyReader();

        main.findViewById(R.id.card_open_button).performClick();

        waitUntil(() -> InfoBottomSheetDialog.currentInstance != null);
        List<String> sheet = texts(InfoBottomSheetDialog.currentInstance.getDialog().getWindow().getDecorView());
        assertFalse(sheet.toString(), sheet.isEmpty());
        assertTrue(reader.getConnectionCount() > 0);
        assertEquals(0, reader.getOpenCount());
        assertEquals(0, OmcDatabase.getOpenCount(10002));
    }

    private static CharSequence title(MainActivity main) {
        TextView title = main.findViewById(R.id.card_title);
        return title != null ? title.getText() : null;
    }
}
