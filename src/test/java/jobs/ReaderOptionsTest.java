package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.RenameReaderActivity;
import com.brivono.lenel.omc.ui.settings.SettingHideReaderActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.DeviceTracker;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.MostUsedReaderManager;

/**
 * Reader options: a long press on a reader row of the main screen opens the options popup;
 * its buttons favourite the reader, rename it (RenameReaderActivity), hide it (unhidden again in
 * settings) and remove it from the most-used list. Each change is stored in the app's settings,
 * and the app reads it back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderOptionsTest extends SignedInAppBase {

    @Test
    public void favouriteRenameHideAndUnhideAreStoredAndSurviveARestart() throws Exception {
        place(10001);
        MainActivity main = nearbyScreen();

        longPress(main, 0).findViewById(R.id.button_unlock).performClick();
        assertTrue(stored(10001));

        longPress(main, 0).findViewById(R.id.button_phaab_badge).performClick();
        Intent rename = shadowOf(main).getNextStartedActivity();
        assertEquals(RenameReaderActivity.class.getName(), rename.getComponent().getClassName());
        RenameReaderActivity screen = Robolectric.buildActivity(RenameReaderActivity.class, rename).setup().get();
        ((EditText) screen.findViewById(R.id.reader_input)).setText("Main Hall");
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Main Hall", storedName(10001));

        // After a restart the reader is listed as a favourite under its new name.
        main = nearby(restartApp());
        TextView title = main.readerAdapter.getView(0, null, main.readerListView).findViewById(R.id.reader_cell_view_7f0a029c);
        assertEquals("Main Hall", title.getText().toString());
        assertEquals("Favorite", title.getContentDescription());

        longPress(main, 0).findViewById(R.id.button_hide_list_item).performClick();
        waitUntil(() -> DoorScanManager.getInstance().getDisplayedDevices().isEmpty());
        assertEquals(1, OmcSettings.getHiddenReaders().size());
        assertEquals(10001, OmcSettings.getHiddenReaders().get(0).getSerialNumber());
        assertFalse(stored(10001)); // a hidden favourite is no favourite any more

        restartApp(); // still hidden after a restart: listed in the settings to unhide
        SettingHideReaderActivity settings = Robolectric.buildActivity(SettingHideReaderActivity.class).setup().get();
        ListView hidden = settings.readerList;
        assertEquals(1, hidden.getAdapter().getCount());
        View row = hidden.getAdapter().getView(0, null, hidden);
        row.findViewById(2131362570).performClick(); // the row's unhide button
        assertTrue(OmcSettings.getHiddenReaders().isEmpty());
    }

    @Test
    public void removeFromMostUsedDropsOnlyThatReaderAlsoAfterARestart() throws Exception {
        place(10001);
        place(10002);
        MostUsedReaderManager.getInstance().recordUse(10001);
        MostUsedReaderManager.getInstance().recordUse(10002);
        MostUsedReaderManager.getInstance().recordUse(10002);
        MainActivity main = startMainScreen();
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(0); // Most used
        waitUntil(() -> DoorScanManager.getInstance().getNearbyDevicesCopy().size() == 2);

        View popup = longPress(main, 0);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.extra_options_layout).getVisibility());
        popup.findViewById(R.id.remove_list_item).performClick();

        assertEquals(1, OmcSettings.getMostUsedReaders().size());
        assertTrue(OmcSettings.getMostUsedReaders().iterator().next().startsWith("10001"));
        assertEquals(1, main.readerAdapter.getCount()); // the row leaves the list at once

        // After a restart the most-used list still shows only the other reader, both being near.
        MainActivity again = restartApp();
        waitUntil(() -> DoorScanManager.getInstance().getNearbyDevicesCopy().size() == 2 && again.readerAdapter.getCount() > 0);
        assertEquals(1, again.readerAdapter.getCount());
        assertEquals(10001, ((DeviceTracker) again.readerAdapter.getItem(0)).getDeviceId());
    }

    @Test
    public void theOptionsActOnTheReaderPressedInTheNearbyList() throws Exception {
        place(10002).setRssi(-80);
        MainActivity main = nearbyScreen();
        place(10001); // nearer, so listed first
        waitUntil(() -> main.readerAdapter.getCount() == 2 && ((DeviceTracker) main.readerAdapter.getItem(0)).getDeviceId() == 10001);

        longPress(main, 0).findViewById(R.id.button_phaab_badge).performClick();
        Intent rename = shadowOf(main).getNextStartedActivity();
        assertEquals(10001, rename.getLongExtra("deviceSerialnumber", 0));
    }

    private MainActivity nearbyScreen() {
        return nearby(startMainScreen());
    }

    private static MainActivity nearby(MainActivity main) {
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1); // Nearby
        waitUntil(() -> !DoorScanManager.getInstance().getDisplayedDevices().isEmpty());
        return main;
    }

    /** Long-presses the row as the list's listener gets it; returns the popup's content. */
    static View longPress(MainActivity main, int position) throws Exception {
        ListView list = main.readerListView;
        View row = list.getChildCount() > position ? list.getChildAt(position) : new View(main);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        Field popupField = MainActivity.class.getDeclaredField("readerOptionsPopup");
        popupField.setAccessible(true);
        Object popup = popupField.get(main);
        Field window = popup.getClass().getDeclaredField("popupWindow");
        window.setAccessible(true);
        PopupWindow popupWindow = (PopupWindow) window.get(popup);
        assertNotNull(popupWindow);
        return popupWindow.getContentView();
    }

    private static boolean stored(long serial) {
        for (FavouriteReader reader : OmcSettings.getFavouriteReaders()) {
            if (reader.getSerialNumber() == serial) return true;
        }
        return false;
    }

    private static String storedName(long serial) {
        for (DeviceNameCache.Entry entry : OmcSettings.getRenameReaders()) {
            if (entry.getId() == serial) return entry.getValue();
        }
        return null;
    }
}
