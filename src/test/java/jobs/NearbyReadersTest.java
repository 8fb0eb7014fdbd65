package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import app.device.DeviceTracker;
import standin.doorreader.DoorReaderStandIn;

/**
 * Nearby readers: the main screen's Nearby list shows the stand-in reader the BLE scan finds,
 * by its name from the credentials; a reader that leaves is shown out of range, and refresh drops it.
 * Most used lists a nearby reader only once it has been opened.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyReadersTest extends SignedInAppBase {

    @Test
    public void nearbyListShowsReaderThenOutOfRangeAndRefreshDropsIt() throws Exception {
        DoorReaderStandIn reader = place(10001);
        MainActivity main = startMainScreen();
        ListView list = nearbyList(main);
        assertEquals("[Front Door]", texts(list.getAdapter().getView(0, null, list)).toString());
        assertTrue(((DeviceTracker) list.getAdapter().getItem(0)).isInRange());

        reader.moveAway();
        waitUntil(() -> list.getAdapter().getCount() == 0 || !((DeviceTracker) list.getAdapter().getItem(0)).isInRange());
        if (list.getAdapter().getCount() > 0) {
            main.findViewById(R.id.refresh_btn).performClick();
            assertEquals(0, list.getAdapter().getCount());
        }
    }

    @Test
    public void mostUsedListsOnlyReadersOpenedBefore() throws Exception {
        DoorReaderStandIn reader = place(10001);
        MainActivity main = startMainScreen(); // Most used is the first choice
        ListView list = main.findViewById(R.id.ReaderList);
        waitUntil(() -> DoorScanManager.getNearbyDevices(DoorScanManager.getInstance()).size() > 0);
        main.refreshReaderList();
        assertEquals(0, list.getAdapter().getCount());

        View hint = main.findViewById(R.id.emptyHeaderSubtitle2); // "Show nearby readers", tapped where it shows
        int[] at = new int[2];
        hint.getLocationInWindow(at);
        CloudSignUpTest.tap(main.getWindow().getDecorView(), at[0] + hint.getWidth() / 2f, at[1] + hint.getHeight() / 2f);
        Spinner spinner = main.findViewById(R.id.spinner1);
        waitUntil(() -> spinner.getSelectedItemPosition() == 1); // Nearby: select the reader and open it
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        main.findViewById(R.id.card_open_button).performClick();
        waitUntil(() -> reader.getOpenCount() == 1);

        spinner.setSelection(0);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("[Front Door]", texts(list.getAdapter().getView(0, null, list)).toString());
    }

    @Test
    public void bothListedReadersAreDrawnOverTheEmptyStateTexts() throws Exception {
        place(10001);
        place(10002);
        MainActivity main = startMainScreen();
        ListView list = nearbyList(main);
        waitUntil(() -> list.getChildCount() == 2);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        main.findViewById(R.id.fl_door_list).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        int count = drawn.getTextHistoryCount();
        assertEquals(main.getString(R.string.empty_header_nearby), drawn.getDrawnTextEvent(0).text);
        assertEquals(texts(list.getChildAt(0)).get(0), drawn.getDrawnTextEvent(count - 2).text);
        assertEquals(texts(list.getChildAt(1)).get(0), drawn.getDrawnTextEvent(count - 1).text);
    }
}
