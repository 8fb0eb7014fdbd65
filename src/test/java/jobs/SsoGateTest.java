package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.UALFrameworkManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.AboutActivity;
import com.elvador.ualframework.ualSSO.UALSSOManager;

import app.auth.ual.AuthFramework;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServerStandIn;
import standin.credentialserver.CredentialServerStandIn;

/**
 * J25: a site whose owner the app gates. Scanning waits for the SSO web sign-in (the page the
 * stand-in cloud serves, found through the identity-server setting); its redirect with a code
 * starts the scan. Without the biometric check available, the gate stops scanning.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoGateTest {
    private Application app;
    private CredentialServerStandIn server;
    private CloudServerStandIn cloud;
    private org.robolectric.android.controller.ActivityController<AboutActivity> opened;

    /** The user opens a screen of the app (the process comes to the foreground). */
    private AboutActivity openApp() {
        opened = Robolectric.buildActivity(AboutActivity.class).setup();
        return opened.get();
    }

    @Before
    public void setUp() throws Exception {
        BackgroundJobsHost.endFramework();
        app = BackgroundJobsHost.bluetoothOn();
        // As Android does at process start with the manifest's lifecycle-process provider.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class,
                "com.brivono.lenel.omc.lifecycle-process");
        server = BackgroundJobsHost.startServer("United Airlines");
        cloud = CloudServerStandIn.start(Paths.get("stubs/standin/cloud/cloud-server-data.json"), 0, server.getHost());
        BackgroundJobsHost.signIn(server);
        OmcSettings.setSettingValue("URL_IDENTITY", cloud.getIdentityUrl());
    }

    @After
    public void tearDown() throws Exception {
        BackgroundJobsHost.endFramework();
        if (opened != null) {
            // The user leaves the app: the process goes to the background.
            opened.pause().stop().destroy();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        UALFrameworkManager.INSTANCE.stopFrameworkSession();
        cloud.stop();
        server.stop();
    }

    @Test
    public void scanningWaitsForTheWebSignInAndStartsOnItsRedirect() throws Exception {
        AboutActivity screen = openApp();
        UALFrameworkManager.INSTANCE.initUal();
        BackgroundJobsHost.waitUntil(() -> true);
        DoorScanManager.getInstance().loadDoors();
        BackgroundJobsHost.waitUntil(() -> true);
        assertFalse(CredentialSyncManager.getSharedFramework().isScanActive());

        Intent page = shadowOf(screen).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(UALSSOManager.class.getName(), page.getComponent().getClassName());
        UALSSOManager sso = Robolectric.buildActivity(UALSSOManager.class, page).create().get();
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
        assertTrue(AuthFramework.INSTANCE.isAuthenticated());
        // The gate is open: the scan the gated owner's doors load through now starts.
        UALFrameworkManager.INSTANCE.lockFramework();
        BackgroundJobsHost.waitUntil(() -> CredentialSyncManager.getSharedFramework().isScanActive());
    }

    @Test
    public void laterStartAsksBiometricsAndUnavailableBiometricsKeepScanningStopped() throws Exception {
        new auth.sso.SsoLoginScheduler(app).saveSsoLoginTime();
        AboutActivity screen = openApp();
        UALFrameworkManager.INSTANCE.initUal();
        BackgroundJobsHost.waitUntil(() -> true);

        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertFalse(AuthFramework.INSTANCE.isAuthenticated());
        assertFalse(CredentialSyncManager.getSharedFramework().isScanActive());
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
