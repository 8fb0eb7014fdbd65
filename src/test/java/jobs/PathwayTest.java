package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.CreatePathwayActivity;
import com.brivono.lenel.omc.ui.DragAndDropReaderActivity;
import com.brivono.lenel.omc.ui.WelcomePathwayActivity;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.ManagePathwayActivity;
import android.widget.TextView;
import android.content.SharedPreferences;
import com.brivono.lenel.omc.OmcSettings;

import app.database.RequestEntry;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pathway is built from the readers the app has kept, saved, started, and ended. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PathwayTest {

    @Test
    public void pathwayIsCreatedFromTwoReaders() throws Exception {
        PathwayJobSetup.phone();
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001));
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Lab Door", 10002));

        DragAndDropReaderActivity drag = readerPickerFromWelcome();
        dropReader(drag, "Lab Door");
        dropReader(drag, "Front Door");
        drag.findViewById(R.id.finish_root).performClick();
        Intent create = started(drag, CreatePathwayActivity.class);

        CreatePathwayActivity screen = Robolectric.buildActivity(CreatePathwayActivity.class, create).setup().visible().get();
        idle();
        EditText name = screen.findViewById(2131362103);
        name.setText("Morning");
        ((android.widget.CheckBox) screen.findViewById(2131361964)).setChecked(true);
        screen.findViewById(2131361949).performClick();
        idle();
        assertTrue(screen.isFinishing());

        RequestEntry saved = PathwayManager.getInstance().getPathwayById("P0");
        assertNotNull(saved);
        assertEquals("Morning", saved.name);
        assertEquals(10002L, ((FavouriteReader) saved.entries.get(0)).getSerialNumber());
        assertEquals(10001L, ((FavouriteReader) saved.entries.get(1)).getSerialNumber());
        assertTrue(saved.sent);

        // Main screen: pick it in the pathway list, the timer shows, it ends at its time-out.
        MainActivity main = PathwayJobSetup.mainScreen();
        ((android.widget.Spinner) main.findViewById(R.id.spinner1)).setSelection(2);
        idle();
        Intent toManage = started(main, ManagePathwayActivity.class);
        ManagePathwayActivity manage = Robolectric.buildActivity(ManagePathwayActivity.class, toManage).setup().visible().get();
        idle();
        RecyclerView list = manage.findViewById(R.id.pathway_recyclerview);
        Button pick = list.getChildAt(0).findViewById(R.id.name_button);
        assertEquals("Morning", pick.getText().toString());
        pick.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        shadowOf(main).receiveResult(toManage, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        idle();
        assertEquals(saved, PathwayManager.getInstance().getRunningPathway());
        TextView timer = main.findViewById(R.id.btn_pathway_state);
        PathwayJobSetup.waitFor(() -> timer.getText().toString().endsWith(" | Morning"));
        assertEquals("15 : 00 | Morning", timer.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pathwayBar).getVisibility());

        // Fifteen minutes pass: the timer thread reads the JVM's own clock, so the stored start moves back instead.
        SharedPreferences prefs = OmcSettings.getPreferences();
        prefs.edit().putLong(PathwayManager.SELECTED_PATHWAY_TIMESTAMP_KEY, prefs.getLong(PathwayManager.SELECTED_PATHWAY_TIMESTAMP_KEY, 0) - 900).commit();
        PathwayJobSetup.waitFor(() -> PathwayManager.getInstance().getRunningPathway() == null);
        PathwayJobSetup.waitFor(() -> main.findViewById(R.id.pathwayBar).getVisibility() == View.GONE);
    }

    @Test
    public void aReaderNamedWithTwoSpacesShowsItsInitialsInTheStrip() throws Exception {
        PathwayJobSetup.phone();
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front  Door", 10001));
        DragAndDropReaderActivity drag = readerPickerFromWelcome();
        dropReader(drag, "Front  Door");
        RecyclerView strip = drag.findViewById(R.id.drag_pathway_recyclerview);
        assertEquals("FD", ((TextView) strip.getChildAt(0).findViewById(R.id.drag_reader_container)).getText().toString());
    }

    @Test
    public void createRefusesATakenNameOrFirstReader() {
        PathwayJobSetup.phone();
        ArrayList<FavouriteReader> taken = new ArrayList<>();
        taken.add(new FavouriteReader("Front Door", 10001));
        PathwayManager.getInstance().addPathway(new RequestEntry("Morning", taken, 5L, null, ""));

        assertRefused("morning ", 10002);
        assertRefused("Evening", 10001);
        assertEquals(1, OmcSettings.getPathways().size());
    }

    private static void assertRefused(String name, long firstSerial) {
        ArrayList<FavouriteReader> readers = new ArrayList<>();
        readers.add(new FavouriteReader("Door " + firstSerial, firstSerial));
        CreatePathwayActivity screen = Robolectric.buildActivity(CreatePathwayActivity.class,
                new Intent().putExtra("BUNDLE_FAVORITE_READERS_LIST", readers)).setup().visible().get();
        ((EditText) screen.findViewById(2131362103)).setText(name);
        screen.findViewById(2131361949).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The next activity of this class the screen started (other starts, e.g. system settings, skipped). */
    static Intent started(Activity activity, Class<?> type) {
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** The pathway welcome screen's start, then the reader picker it opens. */
    private static DragAndDropReaderActivity readerPickerFromWelcome() {
        Activity welcome = Robolectric.buildActivity(WelcomePathwayActivity.class).setup().get();
        ((WelcomePathwayActivity) welcome).getStarted(null);
        Intent next = started(welcome, DragAndDropReaderActivity.class);
        DragAndDropReaderActivity drag = Robolectric.buildActivity(DragAndDropReaderActivity.class, next).setup().visible().get();
        idle();
        return drag;
    }

    /** Long-presses the reader's cell in the grid and drops it on the strip's add slot. */
    private static void dropReader(Activity activity, String readerName) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.reader_recyclerview);
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof android.widget.TextView && readerName.contentEquals(((android.widget.TextView) child).getText())) cell = child;
        }
        assertNotNull(readerName, cell);
        cell.performLongClick();
        RecyclerView strip = activity.findViewById(R.id.drag_pathway_recyclerview);
        View slot = strip.getChildAt(strip.getChildCount() - 1);
        slot.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, cell));
        slot.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, cell));
        slot.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, cell));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static DragEvent dragEvent(int action, Object localState) throws Exception {
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) obtain = m;
        }
        obtain.setAccessible(true);
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean first = true;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) { args[i] = first ? action : 0; first = false; }
            else if (types[i] == float.class) args[i] = 0f;
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == Object.class) args[i] = localState;
            else if (types[i] == ClipData.class) args[i] = ClipData.newPlainText("", "");
        }
        return (DragEvent) obtain.invoke(null, args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
