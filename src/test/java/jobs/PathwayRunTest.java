package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.settings.SettingHideReaderActivity;

import app.database.RequestEntry;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.doorreader.DoorReaderStandIn;

/**
 * Running a pathway: a pathway of two stand-in readers (Front Door, then Lab) is started on
 * the second page of the main screen's card, its readers open in that order, and it ends, on its
 * last reader or at its time-out. The pathway's timers (MainActivity's, the card's) read
 * System.currentTimeMillis; Robolectric answers it from its own clock in the classes named in
 * the Config, so a test moves that clock instead of waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.brivono.lenel.omc.ui.MainActivity", "app.reader2.CardPagerAdapter"})
public class PathwayRunTest extends SignedInAppBase {

    /** The pathway manager and the scan as a new process has them (the sign-in stays). */
    @Before
    public void noPathwaysYet() {
        PathwayJobSetup.phone();
    }

    @Test
    public void pathwayStartedOnTheCardOpensItsReadersInOrder() throws Exception {
        // The user keeps Front Door and Lab as favourites, with background scanning and pathway
        // notifications on.
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001));
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Lab", 10002));
        OmcSettings.setBackgroundServices(true);
        OmcSettings.setNotificationsForPathways(true);
        RequestEntry morning = pathway();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        screen.pause().stop(); // the phone goes back in the pocket

        // Near the pathway's first reader the app posts the pathway's notification.
        DoorReaderStandIn lab = place(10002);
        DoorReaderStandIn frontDoor = place(10001);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(notifications).getNotification("P0", 11) != null);
        Notification posted = shadowOf(notifications).getNotification("P0", 11);
        assertEquals("P0", shadowOf(posted.contentIntent).getSavedIntents()[0].getStringExtra("StartPathwayID"));

        MainActivity main = screen.restart().resume().get();
        ViewPager card = startOnCard(main);
        TextView status = card.findViewById(R.id.card_pathway_status);
        PathwayJobSetup.waitFor(() -> "15 : 00".contentEquals(status.getText()));
        assertEquals(morning, PathwayManager.getInstance().getRunningPathway());
        TextView bar = main.findViewById(R.id.btn_pathway_state);
        PathwayJobSetup.waitFor(() -> "15 : 00 | Morning".contentEquals(bar.getText()));

        waitUntil(() -> lab.getOpenCount() == 1);
        assertEquals(1, frontDoor.getOpenCount());
        assertTrue(frontDoor.getOpens().get(0).time < lab.getOpens().get(0).time);
        // The next reading after the last reader completes the pathway.
        waitUntil(() -> PathwayManager.getInstance().getRunningPathway() == null);
        waitUntil(() -> "15 min".contentEquals(status.getText()));
        assertEquals(View.GONE, main.findViewById(R.id.pathwayBar).getVisibility());
    }

    @Test
    public void pathwayEndsAtItsTimeoutAndItsNextReaderStaysShut() throws Exception {
        pathway();
        DoorReaderStandIn frontDoor = place(10001);
        MainActivity main = startMainScreen();
        ViewPager card = startOnCard(main);
        waitUntil(() -> frontDoor.getOpenCount() == 1);
        frontDoor.moveAway();

        // The next reader does not come: after 14 minutes under a minute is left, after 15 it ends.
        TextView status = card.findViewById(R.id.card_pathway_status);
        ShadowLooper.idleMainLooper(14, TimeUnit.MINUTES);
        TextView bar = main.findViewById(R.id.btn_pathway_state);
        PathwayJobSetup.waitFor(() -> bar.getText().toString().matches("00 : [0-5]\\d \\| Morning"));
        assertEquals("Morning", PathwayManager.getInstance().getRunningPathway().name);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        PathwayJobSetup.waitFor(() -> PathwayManager.getInstance().getRunningPathway() == null);
        PathwayJobSetup.waitFor(() -> main.findViewById(R.id.pathwayBar).getVisibility() == View.GONE);
        PathwayJobSetup.waitFor(() -> "15 min".contentEquals(status.getText()));

        // Its next reader, reached later, stays shut (its trigger went with the pathway).
        DoorReaderStandIn lab = place(10002);
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, lab.getOpenCount());
    }

    @Test
    public void itsNextReaderOpensAfterTheUserCameBackFromSettings() throws Exception {
        pathway();
        DoorReaderStandIn frontDoor = place(10001);
        startOnCard(startMainScreen());
        waitUntil(() -> frontDoor.getOpenCount() == 1);
        frontDoor.moveAway();

        // The hidden readers' settings, left with back, restart the scan.
        Robolectric.buildActivity(SettingHideReaderActivity.class).setup().get().onBackPressed();
        DoorReaderStandIn lab = place(10002);
        waitUntil(() -> lab.getOpenCount() == 1);
    }

    /** "Morning": Front Door, then Lab, 15 minutes. */
    private static RequestEntry pathway() {
        ArrayList<FavouriteReader> readers = new ArrayList<>();
        readers.add(new FavouriteReader("Front Door", 10001));
        readers.add(new FavouriteReader("Lab", 10002));
        RequestEntry entry = new RequestEntry("Morning", readers, 15L, null, "");
        PathwayManager.getInstance().addPathway(entry);
        return entry;
    }

    /** Picks Front Door in the Nearby list, swipes the card to its pathway page and taps start. */
    private static ViewPager startOnCard(MainActivity main) {
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1); // Nearby
        ListView list = main.findViewById(R.id.ReaderList);
        int[] at = {-1};
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains("Front Door")) at[0] = i;
            }
            return at[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        ShadowLooper.idleMainLooper();
        ViewPager card = main.findViewById(R.id.cardPagerView);
        assertEquals(2, card.getAdapter().getCount());
        card.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Morning", ((TextView) card.findViewById(R.id.card_pathway_name)).getText().toString());
        assertNull(PathwayManager.getInstance().getRunningPathway());
        card.findViewById(R.id.card_pathway_start).performClick();
        ShadowLooper.idleMainLooper();
        return card;
    }
}
