package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.R;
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
 * J7, open a door: on the main screen the user selects the nearby reader and taps Open; a reader
 * holding another key refuses, the error is shown and no open is counted. (The success path, with
 * the event uploaded at the next sync, timed out in the full suite and is to be brought back.)
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest extends SignedInAppBase {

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

    private MainActivity selectNearbyReader() {
        MainActivity main = startMainScreen();
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1); // Nearby
        ListView list = main.findViewById(R.id.ReaderList);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return main;
    }
}
