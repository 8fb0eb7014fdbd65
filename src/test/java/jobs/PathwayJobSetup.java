package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import app.notification.FavouriteReaderManager;
import app.notification.NotificationHelper;
import java.lang.reflect.Field;
import com.brivono.lenel.omc.ui.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host's part for the pathway, location and notification tests: a phone with Bluetooth on and its permissions granted. */
final class PathwayJobSetup {
    private PathwayJobSetup() {
    }

    /**
     * A fresh phone for each test: the app's singletons live in static fields, which outlive
     * Robolectric's per-test application, so they are dropped here as a new process would have them.
     */
    static Application phone() {
        for (Class<?> type : new Class<?>[] {PathwayManager.class, NotificationHelper.class, FavouriteReaderManager.class, DoorScanManager.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        return app;
    }

    /** The main screen of a user who has accepted the terms. */
    static MainActivity mainScreen() {
        OmcSettings.setCumulusEulaAccepted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until the condition holds (timers run on their own threads). */
    static void waitFor(BooleanSupplier condition) {
        // Counted in real pauses: Robolectric's clock stands still while the timer thread runs.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) throw new AssertionError("Timed out");
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20));
        }
    }
}
