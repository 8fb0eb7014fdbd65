package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.VerifyAuthcodeActivity;
import com.brivono.lenel.omc.ui.MainActivity;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.framework.AppLogger;
import standin.credentialserver.CredentialServerStandIn;

/**
 * Sign-in with the code a user types and the host of the stand-in credential server, on the
 * auth-code screen; a refused code and the lock-out after the third press.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeSignInTest {

    static final String DATA = "stubs/standin/credentialserver/credential-server-data.json";
    /** The typed code the stand-in's data file lists (key serial 50002). */
    static final String TYPED_CODE = "MFRGGZDFMZTWQ2LKNNWG23TPOA";
    static final String UNKNOWN_CODE = "ONSWG4TFOQQGG33EMUQGC3TEEE";

    CredentialServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = CredentialServerStandIn.start(Paths.get(DATA), 0);
        OmcSettings.setCumulusEulaAccepted(true);
    }

    @After
    public void tearDown() {
        resetFramework();
        server.stop();
    }

    /** The framework is a process-wide singleton: drop it (and what it stored) between tests. */
    static void resetFramework() {
        TRFramework framework = TRFramework.getInstance();
        if (framework != null) {
            waitUntil(() -> framework.getActiveSync() == null);
        }
        AppLogger.Companion.clear();
    }

    /** The host the user types: the stand-in's, without the scheme. */
    String host() {
        return "localhost:" + server.getPort();
    }

    @Test
    public void knownCodeSignsInAndOpensTheMainScreen() {
        VerifyAuthcodeActivity screen = Robolectric.buildActivity(VerifyAuthcodeActivity.class).setup().get();
        type(screen, TYPED_CODE, host());
        assertTrue(screen.findViewById(R.id.btnAuthcodeLogin).isEnabled());

        screen.findViewById(R.id.btnAuthcodeLogin).performClick();
        assertNotNull(waitForStarted(MainActivity.class));
        assertTrue(TRFramework.getInstance().isAuthorized());
        assertTrue(server.isEnrolled(50002));
        assertEquals("Stand-in Site", TRFramework.getInstance().getLocalDeviceOwner().getName());
        assertEquals(0, OmcSettings.getWrongLoginAttemptCount());
    }

    @Test
    public void badCodeOrHostKeepsTheButtonOff() {
        VerifyAuthcodeActivity screen = Robolectric.buildActivity(VerifyAuthcodeActivity.class).setup().get();
        type(screen, "NOT-A-CODE", host());
        assertFalse(screen.findViewById(R.id.btnAuthcodeLogin).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtAuthCodeError).getVisibility());

        type(screen, TYPED_CODE, "http://");
        assertFalse(screen.findViewById(R.id.btnAuthcodeLogin).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtServerUrlError).getVisibility());
    }

    @Test
    public void aHostTypedWithItsSchemeIsAccepted() {
        VerifyAuthcodeActivity screen = Robolectric.buildActivity(VerifyAuthcodeActivity.class).setup().get();
        type(screen, TYPED_CODE, "http://" + host());
        assertTrue(screen.findViewById(R.id.btnAuthcodeLogin).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.txtServerUrlError).getVisibility());
    }

    @Test
    public void unknownCodeIsRefusedAndTheThirdFailureLocksOut() {
        VerifyAuthcodeActivity screen = Robolectric.buildActivity(VerifyAuthcodeActivity.class).setup().get();
        type(screen, UNKNOWN_CODE, host());
        for (int attempt = 1; attempt <= 3; attempt++) {
            screen.findViewById(R.id.btnAuthcodeLogin).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals(null, OmcSettings.getAuthorizationCode());
        }
        assertFalse(TRFramework.getInstance().isAuthorized());
        assertEquals(View.GONE, screen.findViewById(R.id.btnAuthcodeLogin).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lockoutLayout).getVisibility());
        TextView message = screen.findViewById(R.id.txtLockoutMessage);
        assertTrue(message.getText().toString(), message.getText().toString().matches(".* (29|30) minutes.*"));

        // Reopened 31 minutes later, the screen offers the button again.
        OmcSettings.setLockOutTimestamp(System.currentTimeMillis() / 1000 - 31 * 60);
        VerifyAuthcodeActivity later = Robolectric.buildActivity(VerifyAuthcodeActivity.class).setup().get();
        assertEquals(View.VISIBLE, later.findViewById(R.id.btnAuthcodeLogin).getVisibility());
        assertEquals(0, OmcSettings.getWrongLoginAttemptCount());
    }

    static void type(VerifyAuthcodeActivity screen, String code, String host) {
        ((EditText) screen.findViewById(R.id.editAuthCode)).setText(code);
        ((EditText) screen.findViewById(R.id.editServerUrl)).setText(host);
    }

    /** The activity of this class that the app starts next (others on the way are passed over). */
    static Intent waitForStarted(Class<?> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                    next[0] = started;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
