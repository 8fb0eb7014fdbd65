package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.CreatePathwayActivity;
import com.brivono.lenel.omc.ui.UpdatedSetLocationActivity;
import com.google.android.gms.location.Geofence;

import app.database.RequestEntry;
import app.notification.FavouriteReader;
import app.reader.ReaderInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.playservices.PlayServicesGeofencingStandIn;
import standin.playservices.ShadowLocationServices;

/** A pathway with a location registers its geofence, and entering it starts the pathway. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowLocationServices.class)
public class GeofencedPathwayTest {

    @Test
    public void enteringThePathwaysLocationStartsIt() {
        Application app = PathwayJobSetup.phone();
        PlayServicesGeofencingStandIn.moveTo(app, 51.5200, -0.1000);
        RequestEntry saved = createPathwayAt("Office", "51.5033", "-0.1196");

        Geofence fence = PlayServicesGeofencingStandIn.getGeofence(saved.sessionToken);
        assertEquals(51.5033, fence.getLatitude(), 1e-9);
        assertEquals(-0.1196, fence.getLongitude(), 1e-9);
        assertEquals(250f, fence.getRadius(), 0f);
        idle();
        assertNull(PathwayManager.getInstance().getRunningPathway());

        PlayServicesGeofencingStandIn.moveTo(app, 51.5040, -0.1190);
        idle();

        assertEquals(saved, PathwayManager.getInstance().getRunningPathway());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getNotification(1002);
        assertEquals(app.getString(R.string.geofence_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Office", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void locationTurnedBackOnRegistersThePathwayAgain() {
        Application app = PathwayJobSetup.phone();
        RequestEntry saved = createPathwayAt("Office", "51.5033", "-0.1196");
        LocationManager location = app.getSystemService(LocationManager.class);

        // The switch as the user flips it; the system's PROVIDERS_CHANGED is sent here (Robolectric sends only MODE_CHANGED).
        shadowOf(location).setLocationEnabled(false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertTrue(PlayServicesGeofencingStandIn.getRequestIds().isEmpty());

        shadowOf(location).setLocationEnabled(true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertEquals(Collections.singletonList(saved.sessionToken), PlayServicesGeofencingStandIn.getRequestIds());
    }

    /** Creates a pathway of one reader on the create screen, with this point picked as its location. */
    private static RequestEntry createPathwayAt(String name, String latitude, String longitude) {
        ArrayList<FavouriteReader> readers = new ArrayList<>();
        readers.add(new FavouriteReader("Front Door", 10001));
        CreatePathwayActivity create = Robolectric.buildActivity(CreatePathwayActivity.class,
                new Intent().putExtra("BUNDLE_FAVORITE_READERS_LIST", readers)).setup().visible().get();
        create.selectLocation(null);
        Intent pick = PathwayTest.started(create, UpdatedSetLocationActivity.class);
        ReaderInfo point = new ReaderInfo();
        point.title = "Riverside Walk 1, London";
        point.subtitle = latitude;
        point.detail = longitude;
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("LOCATION_CELL", point));
        ((EditText) create.findViewById(2131362103)).setText(name);
        create.findViewById(2131361949).performClick();
        idle();
        assertTrue(create.isFinishing());
        return (RequestEntry) PathwayManager.getInstance().getPathways().get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
