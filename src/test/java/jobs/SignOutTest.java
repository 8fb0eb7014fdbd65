package jobs;

import static jobs.AuthCodeSignInTest.resetFramework;
import static jobs.AuthCodeSignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.LoginOptionsActivity;
import com.brivono.lenel.omc.service.ForegroundService;
import com.brivono.lenel.omc.ui.MainActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.device.PairingState;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

/**
 * A key the credential server has withdrawn signs the user out
 * (OMCApplication.restartToLogin): stored settings, the framework's credential and the app's
 * reader lists are cleared, the background service is stopped, and the login options open.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    DeepLinkSignInTest host = new DeepLinkSignInTest();

    @Before
    public void setUp() throws Exception {
        host.setUp();
        host.signIn(AuthCodeSignInTest.TYPED_CODE);
    }

    @After
    public void tearDown() {
        host.tearDown();
    }

    @Test
    public void withdrawnKeySignsOutAndClearsEverything() {
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001));
        OmcSettings.setUnlockDoorDisabled(true);
        // Android reports the background scanning service as running in the foreground.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(host.app, ForegroundService.class);
        service.foreground = true;
        shadowOf(host.app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));

        host.server.revokeAuthorization(50002);
        CredentialSyncManager.performSync(true, null);
        waitUntil(() -> OmcSettings.getKeyState() == PairingState.Invalidated);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.The_credential), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = AuthCodeSignInTest.waitForStarted(LoginOptionsActivity.class);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Intent stopped = shadowOf(host.app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(ForegroundService.class.getName(), stopped.getComponent().getClassName());
        waitUntil(() -> !TRFramework.getInstance().isAuthorized());
        assertNull(TRFramework.getInstance().getLocalDeviceOwner());
        assertNull(OmcSettings.getAuthorizationCode());
        assertFalse(OmcSettings.isUnlockDoorDisabled());
        assertFalse(OmcSettings.isCumulusEulaAccepted());
        assertTrue(FavouriteReaderManager.getInstance().getFavouriteReaders().isEmpty());
    }
}
