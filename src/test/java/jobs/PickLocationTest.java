package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brivono.lenel.omc.service.FetchAddressIntentService;
import com.brivono.lenel.omc.ui.CreatePathwayActivity;
import com.brivono.lenel.omc.ui.UpdatedSetLocationActivity;

import app.notification.FavouriteReader;
import app.reader.ReaderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.location.GeocoderStandIn;

/** A place searched on the location screen comes back to the pathway with its address and point. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = GeocoderStandIn.class)
public class PickLocationTest {

    @Test
    public void searchedPlaceIsReturnedToThePathway() {
        Application app = PathwayJobSetup.phone();
        GeocoderStandIn.place(51.5033, -0.1196, "Riverside Walk 1, London");
        ArrayList<FavouriteReader> readers = new ArrayList<>();
        readers.add(new FavouriteReader("Front Door", 10001));
        CreatePathwayActivity create = Robolectric.buildActivity(CreatePathwayActivity.class,
                new Intent().putExtra("BUNDLE_FAVORITE_READERS_LIST", readers)).setup().visible().get();
        create.selectLocation(null);
        Intent pick = PathwayTest.started(create, UpdatedSetLocationActivity.class);

        UpdatedSetLocationActivity screen = Robolectric.buildActivity(UpdatedSetLocationActivity.class, pick).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = findEditText(screen.getWindow().getDecorView());
        search.setText("Riverside Walk");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Riverside Walk 1, London", search.getText().toString());
        screen.useLocation(null);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ReaderInfo chosen = (ReaderInfo) shadowOf(screen).getResultIntent().getSerializableExtra("LOCATION_CELL");
        assertEquals("Riverside Walk 1, London", chosen.title);
        assertEquals("51.5033", chosen.subtitle);
        assertEquals("-0.1196", chosen.detail);
    }

    @Test
    public void addressLookupAnswersWithTheAddressOrAnError() {
        Application app = PathwayJobSetup.phone();
        ReaderInfo point = new ReaderInfo();
        point.subtitle = "48.8584";
        point.detail = "2.2945";

        GeocoderStandIn.place(48.8584, 2.2945, "Avenue Anatole 5");
        assertEquals("0:Avenue Anatole 5", lookUp(point));

        point.subtitle = "48.9";
        assertEquals("1:no address found", lookUp(point));
        point.subtitle = "north";
        assertEquals("1:invalid lat long used", lookUp(point));
    }

    /** Runs the reverse lookup service as the location screen starts it; "code:text" of its answer. */
    private static String lookUp(ReaderInfo point) {
        AtomicReference<String> answer = new AtomicReference<>();
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer.set(resultCode + ":" + resultData.getString("com.locationaddress.RESULT_DATA_KEY"));
            }
        };
        Intent intent = new Intent().putExtra("com.locationaddress.RECEIVER", receiver)
                .putExtra("com.locationaddress.LOCATION_DATA_EXTRA", point);
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }

    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
