package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brivono.fs.trframework.ScanConfig;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.service.ForegroundService;
import com.brivono.lenel.omc.ui.settings.SettingPreferenceActivity;
import com.brivono.lenel.omc.ui.settings.SettingSensitivityActivity;
import com.brivono.lenel.omc.ui.settings.SettingsGeofenceActivity;
import com.brivono.lenel.omc.ui.settings.SettingsNotificationsActivity;
import com.brivono.lenel.omc.ui.view.LocationSettingsActivity;

import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings menu, each setting stored and acted on (signed in with the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SignedInAppBase {

    static Intent open(Activity menu, int position, Class<?> expected) {
        ListView list = menu.findViewById(R.id.settingsListView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void changedSensitivityIsStoredAndTheScanRestartsWithIt() {
        startMainScreen(); // the main screen's scan is running
        SettingPreferenceActivity menu = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        assertEquals(8, ((ListView) menu.findViewById(R.id.settingsListView)).getAdapter().getCount());

        Intent notifications = open(menu, 1, SettingsNotificationsActivity.class);
        Activity screen = Robolectric.buildActivity(SettingsNotificationsActivity.class, notifications).setup().get();
        CompoundButton nearby = screen.findViewById(R.id.switch_notifications_nearby_reader);
        nearby.setChecked(!nearby.isChecked());
        assertEquals(nearby.isChecked(), OmcSettings.isBackgroundNotifications());

        Intent sensitivity = open(menu, 2, SettingSensitivityActivity.class);
        ActivityController<SettingSensitivityActivity> controller =
                Robolectric.buildActivity(SettingSensitivityActivity.class, sensitivity).setup();
        ((SeekBar) controller.get().findViewById(R.id.sensitivity_seek_bar)).setProgress(100);
        assertEquals(100, OmcSettings.getScanSensitivityPercentValue());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-120, ScanConfig.create().getRssiFilterLevel());
        ScanConfig running = TRFramework.getInstance().getDeviceMonitor();
        assertNotNull(running);
        assertEquals(-120, running.getRssiFilterLevel());
    }

    @Test
    public void debugAccessAddsLoggingAndGeofencesToTheMenu() {
        OmcSettings.setDebugLoggingEnabled(true);
        SettingPreferenceActivity menu = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        assertEquals(10, ((ListView) menu.findViewById(R.id.settingsListView)).getAdapter().getCount());
        open(menu, 9, SettingsGeofenceActivity.class);
    }

    @Test
    public void anAuthCodeUserSeesNoCloudRows() {
        SettingPreferenceActivity menu = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.settingsListView);
        shadowOf(list).populateItems();
        List<String> rows = texts(list);
        assertTrue(rows.contains(menu.getString(R.string.settings_diagnostics)));
        assertFalse(rows.contains(menu.getString(R.string.cumulus)));
        assertFalse(rows.contains(menu.getString(R.string.settings_nfc)));
    }

    @Test
    public void locationSwitchStoresBothOptionsTogether() {
        LocationSettingsActivity location = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        CompoundButton locationSwitch = location.findViewById(R.id.switch_location);
        locationSwitch.setChecked(true);
        assertTrue(OmcSettings.isBackgroundServices());
        assertTrue(OmcSettings.isGeofenceWakeupNeeded());
        ((CompoundButton) location.findViewById(R.id.box_backgroundServices)).setChecked(false);
        assertFalse(OmcSettings.isBackgroundServices());
        assertTrue(OmcSettings.isGeofenceWakeupNeeded());
        locationSwitch.setChecked(false);
        assertFalse(OmcSettings.isGeofenceWakeupNeeded());
        assertEquals(View.GONE, location.findViewById(R.id.container_options).getVisibility());
    }

    @Test
    public void locationSwitchStaysShownAndStartsAndStopsBackgroundScanning() {
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001)); // something to scan for
        LocationSettingsActivity location = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        CompoundButton locationSwitch = location.findViewById(R.id.switch_location);
        assertTrue(locationSwitch.isShown());
        locationSwitch.performClick();
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        running.foreground = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        locationSwitch.performClick();
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(locationSwitch.isShown());
        FavouriteReaderManager.getInstance().reset();
    }
}
