package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.credentialserver.CredentialServerStandIn;

/**
 * The host's part for the widget, background-scan, SSO-gate and update-check tests: Bluetooth on
 * with its permissions granted, the stand-in credential server started on a copy of its data file
 * (the site's name and the phone's PIN set as the test needs), and the user signed in the way the
 * auth-code screen does it (host and code stored, then CredentialSyncManager.refreshCredentials).
 */
final class BackgroundJobsHost {
    static final Path DATA_FILE = Paths.get("stubs/standin/credentialserver/credential-server-data.json");
    static final String CODE = "c3RhbmQtaW4tcGhvbmUtMQ==";

    private BackgroundJobsHost() {
    }

    static Application bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        return app;
    }

    /** Starts the credential server on a copy of its data whose site is named siteName. */
    static CredentialServerStandIn startServer(String siteName) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
        if (siteName != null) {
            data.getAsJsonObject("site").addProperty("name", siteName);
        }
        // The app enrols with its own framework password as the PIN; the server must know it.
        data.getAsJsonArray("phones").get(0).getAsJsonObject().addProperty("pin", OmcSettings.getFrameworkPassword());
        Path copy = Files.createTempFile("credential-server-data", ".json");
        copy.toFile().deleteOnExit();
        Files.write(copy, data.toString().getBytes(StandardCharsets.UTF_8));
        return CredentialServerStandIn.start(copy, 0);
    }

    /** Signs in as VerifyAuthcodeActivity does; fails the test on an error. */
    static void signIn(CredentialServerStandIn server) {
        OmcSettings.setServerUrl(server.getHost());
        OmcSettings.setAuthorizationCode(CODE);
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        CredentialSyncManager.refreshCredentials(new app.framework.AuthCallback() {
            @Override
            public void onError(app.framework.ErrorState error) {
                result.set(error);
                done.set(true);
            }

            @Override
            public void onAuthResult(app.framework.DeviceInfo device, app.sensors.Trigger trigger) {
            }

            @Override
            public void onFailure(app.framework.ErrorState error) {
            }

            @Override
            public void onResult(app.framework.DeviceInfo device, boolean success, app.framework.ErrorState error) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onDevicesFound(java.util.ArrayList devices) {
            }
        });
        waitUntil(done::get);
        if (result.get() != null) {
            throw new AssertionError("sign-in failed: " + result.get());
        }
    }

    /**
     * Ends what an earlier test in this JVM left running: the framework singleton (its scanner
     * stopped, the instance dropped as when the process ends).
     */
    static void endFramework() throws Exception {
        com.brivono.fs.trframework.TRFramework framework = com.brivono.fs.trframework.TRFramework.getInstance();
        if (framework != null) {
            framework.stopDeviceManager();
        }
        java.lang.reflect.Field instance = com.brivono.fs.trframework.TRFramework.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper (and its clock in small steps) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                break;
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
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
