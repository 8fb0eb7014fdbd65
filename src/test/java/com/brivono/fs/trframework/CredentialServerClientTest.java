package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.credentialserver.CredentialServerStandIn;

/**
 * The framework's credential-server client against the stand-in credential server
 * (stubs/standin/credentialserver): enrolment with a known and an unknown code, a sync that stores
 * the site's credentials and uploads stored door events and debug logs, a disabled key, a clock
 * cookie and the server time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class) // the framework alone, without the app
public class CredentialServerClientTest {

    private static final String DATA_FILE = "stubs/standin/credentialserver/credential-server-data.json";
    private static final String KNOWN_CODE = "c3RhbmQtaW4tcGhvbmUtMQ==";
    private static final String KNOWN_PIN = "2468";
    private static final long KNOWN_KEY_SERIAL = 50001;

    private CredentialServerStandIn server;
    private TRFramework framework;

    @Before
    public void setUp() throws Exception {
        server = CredentialServerStandIn.start(Paths.get(System.getProperty("standin.data", DATA_FILE)), 0);
        Context context = RuntimeEnvironment.getApplication();
        assertNull(TRFramework.initFramework(context, "database-password", null));
        framework = TRFramework.getInstance();
    }

    @After
    public void tearDown() {
        waitUntil(() -> framework.getActiveSync() == null);
        TRFramework.resetSharedFramework(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void knownCodeAuthorises() {
        assertNull(authorize(KNOWN_CODE, KNOWN_PIN));
        assertTrue(framework.isAuthorized());
        assertTrue(server.isEnrolled(KNOWN_KEY_SERIAL));
        assertEquals(String.valueOf(KNOWN_KEY_SERIAL), framework.getKeySerialNumberString());
    }

    @Test
    public void typedCredentialCodeAuthorisesAsItsBytes() {
        // The data file lists this phone by the 26-character code a user types
        // (MFRGGZDFMZTWQ2LKNNWG23TPOA); the framework gets its 16 bytes in Base64.
        assertNull(authorize("YWJjZGVmZ2hpamtsbW5vcA==", "1357"));
        assertTrue(framework.isAuthorized());
        assertTrue(server.isEnrolled(50002));
    }

    @Test
    public void unknownCodeIsRefused() {
        FrameworkError error = authorize("bm90LWEta25vd24tY29kZQ==", KNOWN_PIN);
        assertNotNull(error);
        assertEquals(TrErrorCode.TRFrameworkErrorAuthorizationInvalidated, error.getErrorCode());
        assertFalse(framework.isAuthorized());
    }

    @Test
    public void syncStoresCredentialsAndUploadsEvents() {
        assertNull(authorize(KNOWN_CODE, KNOWN_PIN));
        waitUntil(() -> framework.getActiveSync() == null);

        TRDatabase db = TRDatabase.sharedInstance();
        TrackingRecord event = new TrackingRecord();
        event.setOperationCode(2);
        event.setKeySerial(KNOWN_KEY_SERIAL);
        event.setDeviceSerial(10001L);
        event.setKeyTimestamp(System.currentTimeMillis());
        db.addObject(TrackingRecord.class, event);

        AtomicReference<FrameworkError> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        SyncRequest request = new SyncRequest(SyncType.TRSyncTypeFull, error -> {
            result.set(error);
            done.set(true);
        });
        framework.executeSync(request);
        waitUntil(done::get);

        assertNull(result.get());
        assertTrue(request.getResponse().isCredentialsDownloaded());
        assertEquals(1, request.getResponse().getTrackingUploaded());
        assertTrue(db.hasAnyAuthorizationCookies());
        assertEquals(3, db.countDeviceAuthorizationCookies());
        assertEquals(0, db.countRecordsInTable("tr_tracking", null));
        SiteInfo site = framework.getLocalDeviceOwner();
        assertNotNull(site);
        assertEquals("Stand-in Site", site.getName());

        List<JsonObject> uploaded = server.listUploads("activity");
        assertEquals(1, uploaded.size());
        assertEquals(10001L, uploaded.get(0).get("DeviceSerial").getAsLong());
    }

    @Test
    public void syncUploadsPendingDebugLogs() {
        assertNull(authorize(KNOWN_CODE, KNOWN_PIN));
        waitUntil(() -> framework.getActiveSync() == null);

        TRDatabase db = TRDatabase.sharedInstance();
        db.saveDebugLoggingEnabled(true);
        db.logDebug("Test", "syncUploadsPendingDebugLogs", 0, 10002, "debug line", null);
        db.markAllDebugLogsPending();

        FrameworkError error = sync(SyncType.TRSyncTypeActivity);

        assertNull(error);
        assertEquals(0, db.countPendingDebugLogs());
        List<JsonObject> logs = server.listUploads("logs");
        assertFalse(logs.isEmpty());
    }

    @Test
    public void disabledKeyEndsInSerialNumberDisabledAndDropsPermissions() {
        assertNull(authorize(KNOWN_CODE, KNOWN_PIN));
        waitUntil(() -> framework.getActiveSync() == null);
        TRDatabase db = TRDatabase.sharedInstance();
        assertTrue(db.hasAnyAuthorizationCookies());

        server.disableKey(KNOWN_KEY_SERIAL);
        FrameworkError error = sync(SyncType.TRSyncTypeFull);

        assertNotNull(error);
        assertEquals(TrErrorCode.TRFrameworkErrorSerialNumberDisabled, error.getErrorCode());
        assertFalse(db.hasAnyAuthorizationCookies());
    }

    @Test
    public void rtcCookieIsIssuedForAKnownDoor() {
        assertNull(authorize(KNOWN_CODE, KNOWN_PIN));
        waitUntil(() -> framework.getActiveSync() == null);

        byte[] nonce = new byte[16];
        for (int i = 0; i < nonce.length; i++) {
            nonce[i] = (byte) i;
        }
        AtomicReference<byte[]> cookie = new AtomicReference<>();
        AtomicReference<FrameworkError> failure = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        TrServerClient.getInstance().downloadRtcCookie(nonce, "10001", (error, rtcCookie, brokerTime) -> {
            failure.set(error);
            cookie.set(rtcCookie);
            done.set(true);
        });
        waitUntil(done::get);

        assertNull(failure.get());
        assertEquals(0x49, cookie.get()[0] & 0xFF);
        assertEquals(17, cookie.get().length);
    }

    @Test
    public void requestTimeAnswersServerTime() {
        assertNull(authorize(KNOWN_CODE, KNOWN_PIN));
        AtomicReference<JSONObject> server = new AtomicReference<>();
        AtomicReference<FrameworkError> failure = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        long before = System.currentTimeMillis();
        framework.requestTime((error, json, time) -> {
            failure.set(error);
            server.set(json);
            done.set(true);
        });
        waitUntil(done::get);
        assertNull(failure.get());
        long serverTime = server.get().optLong("ServerTime");
        assertTrue(serverTime >= before && serverTime <= System.currentTimeMillis());
    }

    private FrameworkError sync(SyncType type) {
        AtomicReference<FrameworkError> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        framework.executeSync(new SyncRequest(type, error -> {
            result.set(error);
            done.set(true);
        }));
        waitUntil(done::get);
        return result.get();
    }

    private FrameworkError authorize(String code, String pin) {
        AtomicReference<FrameworkError> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        framework.setAuthorizationCode(code, server.getHost(), pin, error -> {
            result.set(error);
            done.set(true);
        });
        waitUntil(done::get);
        return result.get();
    }

    /** Runs the main looper until the condition holds; the client works on background threads. */
    private static void waitUntil(BooleanSupplier condition) {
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
