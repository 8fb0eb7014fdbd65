package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import com.brivono.lenel.omc.ui.GestureAnimationActivity;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.PhAABRegisterActivity;
import com.brivono.lenel.omc.ui.settings.SettingPhoneasBadgeActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import standin.doorreader.DoorReaderStandIn;

/**
 * Phone as a badge: from the reader options popup the user registers the stand-in reader
 * (PhAABRegisterActivity samples its signal for 5 seconds and stores the reader with that level);
 * then, with the phone held still and upright at the reader, the door stays shut while the signal
 * is below the registered level and opens by itself (door/trigger/PhaabTrigger) once it reaches it.
 * Then the rules it rests on: registering again from the settings list (only at the reader; delete
 * drops it), the phone's posture for strong and weak levels, and the switch back from shake to open.
 * The phone's motion comes through Robolectric's sensor manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAsBadgeTest extends SignedInAppBase {

    private SensorManager sensors;
    private Sensor accelerometer;
    private Sensor linearAcceleration;

    @Before
    public void phoneHasMotionSensors() {
        sensors = app.getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        linearAcceleration = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(linearAcceleration);
    }

    /**
     * After the base's sign-out has cleared the stored settings, the registered readers go from
     * memory too, as the app's own sign-out does (OMCApplication's revoke handler), so no reader
     * registered here carries over into the next test.
     */
    @After
    @Override
    public void signOut() {
        super.signOut();
        PhaabReaderManager.getInstance().reset();
    }

    @Test
    public void registeredReaderOpensByItselfOnceItsSignalReachesTheLevel() throws Exception {
        DoorReaderStandIn reader = place(10001);
        reader.setRssi(-60);
        MainActivity main = startMainScreen();
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1); // Nearby
        waitUntil(() -> !DoorScanManager.getInstance().getDisplayedDevices().isEmpty());

        ReaderOptionsTest.longPress(main, 0).findViewById(R.id.button_phaab_properties).performClick();
        PhAABRegisterActivity screen = register(main);
        assertEquals(screen.getString(R.string.reader_registered), ((TextView) screen.findViewById(R.id.testPhaab)).getText().toString());
        assertEquals(-60.0, storedLevel(10001), 0.0);

        reader.setRssi(-61);
        letReaderAdvertise(2);
        walkUpAndHoldPhone(9.8f);
        letReaderAdvertise(3);
        assertEquals(-61, DoorScanManager.getInstance().getDeviceBySerial(10001).getRepresentativeRecord().getLastRssi().intValue());
        assertEquals(0, reader.getConnectionCount());

        reader.setRssi(-60);
        waitUntil(() -> reader.getOpenCount() == 1);
    }

    @Test
    public void settingsReRegisterTakesTheNewLevelOnlyAtTheReaderAndDeleteDropsIt() throws Exception {
        PhaabReaderManager.getInstance().updateReaderFromValues("Front Door", "10001", -40.0); // registered earlier
        startMainScreen();
        SettingPhoneasBadgeActivity settings = Robolectric.buildActivity(SettingPhoneasBadgeActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.phaab_list);

        row(list, 10001).findViewById(R.id.readerName).performClick(); // no reader near the phone
        PhAABRegisterActivity away = register(settings);
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(away.getString(R.string.phaab_was_not_found), shadowOf(notFound).getMessage().toString());
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(away.isFinishing());
        assertEquals(-40.0, storedLevel(10001), 0.0);

        place(10001); // heard at -55
        waitUntil(() -> DoorScanManager.getInstance().getDeviceBySerial(10001) != null);
        row(list, 10001).findViewById(R.id.img_badge).performClick();
        register(settings);
        assertEquals(-55.0, storedLevel(10001), 0.0);

        row(list, 10001).findViewById(R.id.img_delete_reader).performClick();
        assertTrue(Double.isNaN(storedLevel(10001)));
    }

    @Test
    public void aLevelStrongerThanMinus75WaitsForTheUprightPhoneAWeakerOneOnlyForAStop() throws Exception {
        PhaabReaderManager.getInstance().updateReaderFromValues("Front Door", "10001", -60.0);
        PhaabReaderManager.getInstance().updateReaderFromValues("Lab", "10002", -80.0);
        DoorReaderStandIn strong = place(10001);
        DoorReaderStandIn weak = place(10002); // both heard at -55
        startMainScreen();
        waitUntil(() -> DoorScanManager.getNearbyDevices(DoorScanManager.getInstance()).size() == 2);

        walkUpAndHoldPhone(0f); // flat
        waitUntil(() -> weak.getOpenCount() == 1);
        letReaderAdvertise(6);
        assertEquals(0, strong.getConnectionCount());

        walkUpAndHoldPhone(9.8f); // upright
        waitUntil(() -> strong.getOpenCount() == 1);
    }

    @Test
    public void choosingPhoneAsABadgeInSettingsAfterShakeToOpenRestartsTheScanWithIt() throws Exception {
        OmcSettings.enableShakeToOpenDoorFunctionality(true); // chosen before this start
        PhaabReaderManager.getInstance().updateReaderFromValues("Front Door", "10001", -60.0);
        DoorReaderStandIn reader = place(10001); // heard at -55
        startMainScreen();
        waitUntil(() -> DoorScanManager.getInstance().getDeviceBySerial(10001) != null);

        SettingPhoneasBadgeActivity settings = Robolectric.buildActivity(SettingPhoneasBadgeActivity.class).setup().get();
        settings.findViewById(R.id.phaab_radio).performClick();
        settings.onBackPressed(); // restarts the scan
        assertTrue(OmcSettings.isPhaabEnabled());

        walkUpAndHoldPhone(9.8f);
        waitUntil(() -> reader.getOpenCount() == 1);
    }

    @Test
    public void eachOptionsGuideInSettingsOpensItsGestureWalkthrough() {
        SettingPhoneasBadgeActivity settings = Robolectric.buildActivity(SettingPhoneasBadgeActivity.class).setup().get();
        int hint = 1; // phone as a badge, shake to open, two-factor opening
        for (int id : new int[] {R.id.phaab_gesture_guide, R.id.shake_gesture_guide, R.id.two_factor_gesture_guide}) {
            assertTrue(settings.findViewById(id).isShown());
            settings.findViewById(id).performClick();
            Intent guide = shadowOf(settings).getNextStartedActivity();
            assertEquals(GestureAnimationActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(hint++, guide.getIntExtra(GestureAnimationActivity.HINT_EXTRA, 0));
        }
    }

    /** The settings list's row for this reader serial. */
    private static View row(ListView list, long serial) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PhaabReaderManager.ReaderDevice) list.getAdapter().getItem(i)).getSerialNumber() == serial) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("No row for " + serial);
    }

    /**
     * Runs the register screen the activity started (other screens it started, such as the cloud
     * prompt, are passed over): Start, then its 5-second countdown of samples.
     */
    private static PhAABRegisterActivity register(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !PhAABRegisterActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        PhAABRegisterActivity screen = Robolectric.buildActivity(PhAABRegisterActivity.class, intent).setup().get();
        screen.findViewById(R.id.startButton).performClick();
        String finish = screen.getString(R.string.finish);
        waitUntil(() -> finish.contentEquals(((TextView) screen.findViewById(R.id.startButton)).getText()));
        return screen;
    }

    /** The registered level as stored in the app's settings (what a restarted app reads), or NaN. */
    private static double storedLevel(long serial) {
        ArrayList<PhaabReaderManager.ReaderDevice> stored = OmcSettings.getPhaabReaders();
        for (PhaabReaderManager.ReaderDevice device : stored) {
            if (device.getSerialNumber() == serial) return device.getRssi();
        }
        return Double.NaN;
    }

    /**
     * The user walks up (two windows of strong linear acceleration), stops (a window of readings
     * near zero) and holds the phone with gravity at upright on the Y axis (9.8 = upright, 0 = flat).
     */
    private void walkUpAndHoldPhone(float upright) {
        for (int i = 0; i < 10; i++) send(linearAcceleration, 4f + i * 0.1f, 0f, 0f);
        for (int i = 0; i < 5; i++) send(linearAcceleration, i * 0.01f, 0f, 0f);
        send(accelerometer, 0f, upright, 9.8f - upright);
    }

    private void send(Sensor sensor, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
    }

    /** Lets the readers advertise a few more times (one a second of looper time). */
    private static void letReaderAdvertise(int seconds) {
        long from = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - from > seconds * 1000L);
    }
}
