package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.UALFrameworkManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.MainActivity;
import com.elvador.ualframework.ualSSO.UALSSOManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServerStandIn;

/**
 * A site whose owner the app gates. From the main screen's start, scanning waits for the SSO
 * web sign-in (the page the stand-in cloud serves, found through the identity-server setting); its
 * redirect with a code starts the scan and the reader list fills. On later starts the biometric
 * prompt gates the scan instead: success resumes it, a failed try or a cancel keeps it stopped (the
 * cancel with the error dialog), and a phone without biometrics stays stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoGateTest extends SignedInAppBase {
    private CloudServerStandIn cloud;
    private Path gatedSite;
    private ActivityController<MainActivity> opened;

    /** The stand-in servers' data, its site named as the owner the app gates. */
    @Override
    Path dataFile() throws Exception {
        if (gatedSite == null) {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8)).getAsJsonObject();
            data.getAsJsonObject("site").addProperty("name", "United Airlines");
            gatedSite = Files.createTempFile("credential-server-data", ".json");
            gatedSite.toFile().deleteOnExit();
            Files.write(gatedSite, data.toString().getBytes(StandardCharsets.UTF_8));
        }
        return gatedSite;
    }

    @Before
    public void startCloud() throws Exception {
        // As Android does at process start with the manifest's lifecycle-process provider.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class,
                "com.brivono.lenel.omc.lifecycle-process");
        cloud = CloudServerStandIn.start(Paths.get("stubs/standin/cloud/cloud-server-data.json"), 0, server.getHost());
        OmcSettings.setSettingValue("URL_IDENTITY", cloud.getIdentityUrl());
    }

    @After
    public void leaveApp() throws Exception {
        if (opened != null) {
            // Sign-out's reset empties the nearby list only while a screen is open; then the user leaves.
            DoorScanManager.getInstance().reset();
            opened.pause().stop().destroy();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        UALFrameworkManager.INSTANCE.stopFrameworkSession();
        cloud.stop();
    }

    /** The user opens the app on its main screen and picks the Nearby list. */
    private ListView openNearbyList() {
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((Spinner) opened.get().findViewById(R.id.spinner1)).setSelection(1);
        return opened.get().findViewById(R.id.ReaderList);
    }

    /** The SSO page's intent among the screens the main screen started, or null. */
    private Intent ssoPage() {
        for (Intent next; (next = shadowOf(opened.get()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && UALSSOManager.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static boolean scanning() {
        return CredentialSyncManager.getSharedFramework().isScanActive();
    }

    @Test
    public void scanningWaitsForTheWebSignInAndTheReaderListFillsOnItsRedirect() throws Exception {
        place(10001);
        ListView list = openNearbyList();
        Intent[] page = new Intent[1];
        waitUntil(() -> (page[0] = ssoPage()) != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(scanning());
        assertEquals(0, list.getAdapter().getCount());

        UALSSOManager sso = Robolectric.buildActivity(UALSSOManager.class, page[0]).create().get();
        WebView web = sso.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(cloud.getIdentityUrl()));
        // The user signs in on the page; it redirects to the app's redirect address with a code.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(redirect)));
        assertTrue(sso.isFinishing());

        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("[Front Door]", texts(list.getAdapter().getView(0, null, list)).toString());
    }

    @Test
    public void leavingTheWebSignInPageMidLoginReportsTheLoginAsCancelled() throws Exception {
        place(10001);
        openNearbyList();
        Intent[] page = new Intent[1];
        waitUntil(() -> (page[0] = ssoPage()) != null);
        ActivityController<UALSSOManager> sso = Robolectric.buildActivity(UALSSOManager.class, page[0]).setup();

        // The user switches to another app before signing in: the page closes and says why.
        sso.pause();
        assertTrue(sso.get().isFinishing());
        sso.stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("cancelled the authentication"));
        assertFalse(scanning());
    }

    @Test
    public void laterStartAsksBiometricsSuccessResumesScanningFailureAndCancelStopIt() throws Exception {
        new auth.sso.SsoLoginScheduler(app).saveSsoLoginTime();
        // A phone with a fingerprint enrolled.
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        place(10001);
        ListView list = openNearbyList();
        waitUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertNull(ssoPage());
        assertFalse(scanning());
        assertEquals(0, list.getAdapter().getCount());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertTrue(scanning());

        // The user leaves the app and comes back: the prompt again; a failed try keeps it open.
        opened.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(scanning());
        opened.start().resume();
        waitUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(scanning());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());

        // The user dismisses the prompt (Android's error and text for it): scanning stays stopped
        // and the error dialog tells why.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Authentication canceled");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("cancelled the authentication"));
        assertFalse(scanning());
    }

    @Test
    public void laterStartWithoutBiometricsKeepsScanningStopped() throws Exception {
        new auth.sso.SsoLoginScheduler(app).saveSsoLoginTime();
        // A phone without biometric hardware.
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        place(10001);
        ListView list = openNearbyList();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertNull(ssoPage());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(UALFrameworkManager.INSTANCE.isAuthenticated());
        assertFalse(scanning());
        assertEquals(0, list.getAdapter().getCount());
    }

    private static WebResourceRequest request(Uri uri) {
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }
}
