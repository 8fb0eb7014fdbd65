package jobs;

import static jobs.AuthCodeSignInTest.resetFramework;
import static jobs.AuthCodeSignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.LoginOptionsActivity;
import com.brivono.lenel.omc.cumulus.activities.VerifyAuthcodeActivity;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.SplashActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.framework.AuthCallback;
import app.framework.DeviceInfo;
import app.framework.ErrorState;
import app.sensors.Trigger;
import standin.credentialserver.CredentialServerStandIn;

/**
 * The app opened by a sign-in link (action=authorize, authcode, host) goes to the auth-code
 * screen with the link's values and signs in; a link for another badge asks before replacing the
 * credential.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkSignInTest {

    /** The stand-in's first phone (key serial 50001) as a 26-character credential string. */
    static final String OTHER_CODE = "ON2GC3TEFVUW4LLQNBXW4ZJNGE";

    CredentialServerStandIn server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        server = CredentialServerStandIn.start(Paths.get(AuthCodeSignInTest.DATA), 0);
        OmcSettings.setCumulusEulaAccepted(true);
        OmcSettings.setOnboardWelcomeServiceEnabled(true);
        OmcSettings.setOptInBlServicesShown(true);
        OmcSettings.setOptInLocationServicesShown(true);
        OmcSettings.setAppVersion(123); // not the first start: onboarding already seen
    }

    @After
    public void tearDown() {
        DoorScanManager.getInstance().stopDiscovery();
        resetFramework();
        server.stop();
    }

    Intent link(String scheme, String host, String code) {
        Uri uri = Uri.parse(scheme + "://" + host + "/?action=authorize&authcode=" + code
                + "&host=localhost:" + server.getPort());
        return new Intent(Intent.ACTION_VIEW, uri).setClass(app, SplashActivity.class);
    }

    @Test
    public void linkSignsInWithItsCodeAndHost() {
        Intent main = follow(SplashActivity.class, link("bluediamond", "launch.example", AuthCodeSignInTest.TYPED_CODE));
        Intent options = follow(MainActivity.class, main);
        Intent verify = follow(LoginOptionsActivity.class, options);

        VerifyAuthcodeActivity screen = signInScreen(verify);
        assertEquals(AuthCodeSignInTest.TYPED_CODE, text(screen, R.id.editAuthCode));
        assertEquals("localhost:" + server.getPort(), text(screen, R.id.editServerUrl));
        screen.findViewById(R.id.btnAuthcodeLogin).performClick();

        assertNotNull(AuthCodeSignInTest.waitForStarted(MainActivity.class));
        waitUntil(() -> server.isEnrolled(50002) && TRFramework.getInstance().isAuthorized());
    }

    @Test
    public void linkForAnotherBadgeReplacesTheCredentialWhenConfirmed() {
        signIn(AuthCodeSignInTest.TYPED_CODE);
        follow(SplashActivity.class, link("https", "links.example", OTHER_CODE));
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(question);
        assertEquals(app.getString(R.string.ble_credential_conflict_title), shadowOf(question).getTitle().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Signed out, then the login options carry the link on to the auth-code screen.
        Intent options = nextStarted();
        assertEquals(LoginOptionsActivity.class.getName(), options.getComponent().getClassName());
        waitUntil(() -> !TRFramework.getInstance().isAuthorized());
        assertNull(OmcSettings.getAuthorizationCode());
        VerifyAuthcodeActivity screen = signInScreen(follow(LoginOptionsActivity.class, options));
        assertEquals(OTHER_CODE, text(screen, R.id.editAuthCode));
        screen.findViewById(R.id.btnAuthcodeLogin).performClick();
        AuthCodeSignInTest.waitForStarted(MainActivity.class);
        assertTrue(server.isEnrolled(50001));
    }

    @Test
    public void declinedOrSameBadgeLinkKeepsTheCredential() {
        signIn(AuthCodeSignInTest.TYPED_CODE);
        follow(SplashActivity.class, link("app", "bluediamond", OTHER_CODE));
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TRFramework.getInstance().isAuthorized());
        assertEquals(AuthCodeSignInTest.TYPED_CODE, OmcSettings.getAuthorizationCode());

        // The same badge's link only tells the user; no question, nothing replaced.
        follow(SplashActivity.class, link("app", "bluediamond", AuthCodeSignInTest.TYPED_CODE));
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.promote_update_cred_failed), shadowOf(info).getTitle().toString());
        assertTrue(TRFramework.getInstance().isAuthorized());
    }

    @Test
    public void linkOfAnUnknownPlaceIsIgnored() {
        Intent main = follow(SplashActivity.class, link("https", "elsewhere.example", AuthCodeSignInTest.TYPED_CODE));
        assertNull(SplashActivity.getLaunchData());
        Intent options = follow(MainActivity.class, main);
        assertEquals(LoginOptionsActivity.class.getName(), options.getComponent().getClassName());
        assertFalse(options.hasExtra("LaunchArgs"));
        Robolectric.buildActivity(LoginOptionsActivity.class, options).setup();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Signs in the way the auth-code screen does: host and code stored, then the framework authorised. */
    void signIn(String code) {
        OmcSettings.setServerUrl("localhost:" + server.getPort());
        OmcSettings.setAuthorizationCode(code);
        AtomicReference<Object> result = new AtomicReference<>("pending");
        CredentialSyncManager.refreshCredentials(new AuthCallback() {
            public void onAuthResult(DeviceInfo device, Trigger trigger) { }
            public void onError(ErrorState error) { result.set(error); }
            public void onCancel() { }
            public void onComplete() { }
            public void onFailure(ErrorState error) { }
            public void onResult(DeviceInfo device, boolean open, ErrorState error) { }
            public void onDevicesFound(ArrayList devices) { }
        });
        waitUntil(() -> !"pending".equals(result.get()));
        assertNull(result.get());
        waitUntil(() -> TRFramework.getInstance().getActiveSync() == null);
    }

    /** Starts the activity with the intent and returns the intent of the activity it starts next. */
    Intent follow(Class<? extends Activity> type, Intent intent) {
        Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        Intent next = nextStarted();
        assertNotNull(type.getSimpleName() + " started nothing", next);
        return next;
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    VerifyAuthcodeActivity signInScreen(Intent intent) {
        assertEquals(VerifyAuthcodeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VerifyAuthcodeActivity.class, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
