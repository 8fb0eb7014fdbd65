package jobs;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import app.database.OmcDatabase;
import app.framework.AppLogger;
import app.framework.AuthCallback;
import app.notification.CounterStore;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReaderManager;
import app.notification.HiddenReaderManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import app.notification.MostUsedReaderManager;
import app.readers.InfoBottomSheetDialog;
import app.framework.DeviceInfo;
import app.framework.ErrorState;
import app.sensors.Trigger;
import standin.credentialserver.CredentialServerStandIn;
import standin.doorreader.DoorReaderStandIn;

/**
 * Host side shared by the signed-in tests: Bluetooth on and permitted, the stand-in credential server
 * running, legal terms and onboarding done, and the phone signed in the way the auth-code screen
 * does it (server host and typed code stored, then CredentialSyncManager.refreshCredentials).
 * After each test the app's stored state is cleared as at sign-out, so nothing carries over.
 */
abstract class SignedInAppBase {
    static final Path DATA = Paths.get("stubs/standin/credentialserver/credential-server-data.json");
    /** The code a user types for the stand-in server's second phone (key serial 50002). */
    static final String TYPED_CODE = "MFRGGZDFMZTWQ2LKNNWG23TPOA";
    static final long KEY_SERIAL = 50002;

    CredentialServerStandIn server;
    Application app;
    final List<DoorReaderStandIn> readers = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        server = CredentialServerStandIn.start(dataFile(), 0);

        OmcSettings.setCumulusEulaAccepted(true);
        OmcSettings.setOnboardWelcomeServiceEnabled(true);
        OmcSettings.setOptInBlServicesShown(true);
        OmcSettings.setOptInLocationServicesShown(true);
        signInWith(TYPED_CODE);
    }

    /** The auth-code screen's sign-in: server host and typed code stored, then the credential refresh. */
    void signInWith(String code) {
        OmcSettings.setServerUrl(server.getHost());
        OmcSettings.setAuthorizationCode(code);
        AtomicReference<Object> result = new AtomicReference<>("pending");
        CredentialSyncManager.refreshCredentials(callback(result));
        waitUntil(() -> !"pending".equals(result.get()));
        assertNull(result.get());
    }

    @After
    public void signOut() {
        // A door the test opened shows its success briefly, then locks again.
        waitUntil(() -> DoorManager.getInstance().getDoorState() == DoorManager.DoorState.lockedState);
        for (DoorReaderStandIn reader : readers) {
            reader.moveAway();
        }
        DoorScanManager.getInstance().reset(); // as sign-out does: stops the scan, empties the nearby list
        DoorScanManager.selectedDevice = null;
        // The stored state goes as at sign-out (restartToLogin's synchronous part); the framework
        // refuses its reset while a sync or a reader session is still under way, so ask again.
        waitUntil(() -> {
            CredentialSyncManager.resetSession();
            return TRFramework.getInstance() == null;
        });
        MostUsedReaderManager.getInstance().clear();
        InfoBottomSheetDialog.currentInstance = null;
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /** The stand-in servers' data; a test may serve other doors. */
    Path dataFile() throws Exception {
        return DATA;
    }

    DoorReaderStandIn place(int serial) throws Exception {
        DoorReaderStandIn reader = DoorReaderStandIn.fromDataFile(dataFile(), serial);
        readers.add(reader);
        reader.placeNearPhone(app);
        return reader;
    }

    static MainActivity startMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The user picks the main screen's Nearby list; returns it once it lists a reader. */
    static ListView nearbyList(MainActivity main) {
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(1); // Nearby
        ListView list = main.findViewById(R.id.ReaderList);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The user opens the main screen and selects the first reader of its Nearby list. */
    static MainActivity selectNearbyReader() {
        MainActivity main = startMainScreen();
        ListView list = nearbyList(main);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return main;
    }

    /** The app's process ends and Android starts the app again from its launcher; returns the main screen. */
    static MainActivity restartApp() throws Exception {
        newProcess(false);
        return (MainActivity) StartUpTest.follow(StartUpTest.start(StartUpTest.launcherIntent()));
    }

    /**
     * The app's process ends (with clearData its data goes too, as for a new install) and Android
     * makes a new one, as far as one Robolectric sandbox allows. The open screens close (paused,
     * stopped, destroyed). What the process held in memory goes: Android's cache of the preference
     * files (Robolectric's own reset of it), the app's reader caches through their own resets, and,
     * by reflection, the singletons that no app path drops (the framework and its app wrapper, the
     * scan, usage, pathway and counter managers, the encrypted preferences; the app's database is
     * closed). Then the application's onCreate runs again: the preference files and databases on
     * disk are all that carries over.
     */
    static void newProcess(boolean clearData) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                if (stage == Stage.RESUMED) instrumentation.callActivityOnPause(activity);
                if (stage != Stage.STOPPED && stage != Stage.CREATED) instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
            }
        }
        ShadowLooper.idleMainLooper();
        DoorScanManager.getInstance().stopDiscovery();
        BackgroundJobsHost.endFramework();
        FavouriteReaderManager.getInstance().reset();
        HiddenReaderManager.getInstance().reset();
        DeviceNameCache.getInstance().clear();
        PhaabReaderManager.getInstance().reset();
        CredentialSyncManager.clearCaches();
        for (Class<?> type : new Class<?>[] {AppLogger.class, DoorScanManager.class, MostUsedReaderManager.class,
                PathwayManager.class, CounterStore.class}) {
            forget(type, "instance");
        }
        forget(OmcSettings.class, "encryptedPrefs");
        Field database = OmcDatabase.class.getDeclaredField("database");
        database.setAccessible(true);
        ((net.sqlcipher.database.SQLiteDatabase) database.get(null)).close();
        ShadowContextImpl.reset();
        if (clearData) {
            for (File file : app.getDataDir().listFiles()) delete(file);
        }
        app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) app);
        app.onCreate();
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** An AuthCallback that keeps what onError (the app's completion) reports, "pending" before. */
    static AuthCallback callback(AtomicReference<Object> result) {
        return new AuthCallback() {
            public void onAuthResult(DeviceInfo device, Trigger trigger) { }
            public void onError(ErrorState error) { result.set(error); }
            public void onCancel() { }
            public void onComplete() { }
            public void onFailure(ErrorState error) { }
            public void onResult(DeviceInfo device, boolean open, ErrorState error) { }
            public void onDevicesFound(ArrayList devices) { }
        };
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper (and its clock, in small steps) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 25_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
