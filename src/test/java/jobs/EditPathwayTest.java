package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.DragAndDropReaderActivity;
import com.brivono.lenel.omc.ui.EditPathwayActivity;
import com.brivono.lenel.omc.ui.settings.SettingsPathwaysActivity;

import app.database.RequestEntry;
import app.notification.FavouriteReader;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pathway settings list edits, reorders and deletes the stored pathways. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditPathwayTest {

    private static RequestEntry stored(String name, long... serials) {
        ArrayList<FavouriteReader> readers = new ArrayList<>();
        for (long serial : serials) readers.add(new FavouriteReader("Door " + serial, serial));
        RequestEntry entry = new RequestEntry(name, readers, 5L, null, "");
        PathwayManager.getInstance().addPathway(entry);
        return entry;
    }

    private static String storedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Object entry : OmcSettings.getPathways()) names.add(((RequestEntry) entry).name);
        return names.toString();
    }

    @Test
    public void editorOfAPathwayNoLongerStoredCloses() {
        PathwayJobSetup.phone();
        EditPathwayActivity editor = Robolectric.buildActivity(EditPathwayActivity.class,
                new Intent().putExtra("BUNDLE_PATHWAY_ID", "P9")).setup().get();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pathwayIsRenamedAndAnotherDeleted() {
        PathwayJobSetup.phone();
        stored("Morning", 10001, 10002);
        stored("Evening", 10003);

        SettingsPathwaysActivity settings = Robolectric.buildActivity(SettingsPathwaysActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = settings.findViewById(R.id.list_pathways);
        assertEquals(2, list.getChildCount());

        // Delete "Evening", confirming the question.
        list.getChildAt(1).findViewById(R.id.row_action).performClick();
        confirm();
        assertEquals("[Morning]", storedNames());

        // Rename "Morning" in its editor.
        Button morning = list.getChildAt(0).findViewById(R.id.name_button);
        morning.performClick();
        Intent edit = PathwayTest.started(settings, EditPathwayActivity.class);
        EditPathwayActivity editor = Robolectric.buildActivity(EditPathwayActivity.class, edit).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = editor.findViewById(2131362103);
        assertEquals("Morning", name.getText().toString());
        name.setText("Early");
        editor.findViewById(2131361949).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("[Early]", storedNames());
        RequestEntry saved = (RequestEntry) OmcSettings.getPathways().get(0);
        assertEquals(Arrays.asList(10001L, 10002L), Arrays.asList(((FavouriteReader) saved.entries.get(0)).getSerialNumber(),
                ((FavouriteReader) saved.entries.get(1)).getSerialNumber()));
        assertEquals(5L, (long) saved.timestamp);
    }

    @Test
    public void editorRefusesANameAnotherPathwayHas() {
        PathwayJobSetup.phone();
        RequestEntry morning = stored("Morning", 10001);
        stored("Evening", 10003);

        EditPathwayActivity editor = saveWithName(morning, " evening ");

        assertFalse(editor.isFinishing());
        assertEquals("[Morning, Evening]", storedNames());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aPathwayIsRenamedWhileAnotherIsTheDefault() {
        PathwayJobSetup.phone();
        stored("Morning", 10001).sent = true; // the default
        RequestEntry evening = stored("Evening", 10003);

        EditPathwayActivity editor = saveWithName(evening, "Late");

        assertTrue(editor.isFinishing());
        assertEquals("[Morning, Late]", storedNames());
    }

    @Test
    public void readersAreReorderedOnTheDragScreen() throws Exception {
        PathwayJobSetup.phone();
        RequestEntry morning = stored("Morning", 10001, 10002);

        EditPathwayActivity editor = Robolectric.buildActivity(EditPathwayActivity.class,
                new Intent().putExtra("BUNDLE_PATHWAY_ID", morning.sessionToken)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) editor.findViewById(R.id.reader_info_panel)).getChildAt(1).performClick(); // "Add readers"
        Intent toDrag = PathwayTest.started(editor, DragAndDropReaderActivity.class);

        // The strip holds both readers and the add slot; the second reader is dragged onto the first.
        DragAndDropReaderActivity drag = Robolectric.buildActivity(DragAndDropReaderActivity.class, toDrag).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = drag.findViewById(R.id.drag_pathway_recyclerview);
        assertEquals(3, strip.getChildCount());
        View dragged = strip.getChildAt(1);
        View target = strip.getChildAt(0);
        assertTrue(dragged.performLongClick());
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            target.dispatchDragEvent(PathwayTest.dragEvent(action, dragged));
        }
        shadowOf(Looper.getMainLooper()).idle();
        drag.findViewById(R.id.finish_root).performClick();
        assertTrue(drag.isFinishing());

        shadowOf(editor).receiveResult(toDrag, shadowOf(drag).getResultCode(), shadowOf(drag).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(2131361949).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        RequestEntry saved = (RequestEntry) OmcSettings.getPathways().get(0);
        assertEquals("Morning", saved.name);
        assertEquals(Arrays.asList(10002L, 10001L), Arrays.asList(((FavouriteReader) saved.entries.get(0)).getSerialNumber(),
                ((FavouriteReader) saved.entries.get(1)).getSerialNumber()));
    }

    /** Opens the editor on a stored pathway, types the name and presses Save. */
    private static EditPathwayActivity saveWithName(RequestEntry pathway, String name) {
        EditPathwayActivity editor = Robolectric.buildActivity(EditPathwayActivity.class,
                new Intent().putExtra("BUNDLE_PATHWAY_ID", pathway.sessionToken)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(2131362103)).setText(name);
        editor.findViewById(2131361949).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
