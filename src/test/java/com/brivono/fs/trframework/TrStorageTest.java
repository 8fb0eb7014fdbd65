package com.brivono.fs.trframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The framework's storage layer under Robolectric: the database a new install creates, settings
 * kept across a restart of the framework, and a credential download imported and listed as doors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the framework alone, without the app
public class TrStorageTest {
    private static final String PASSWORD = "1234";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TRFramework.resetSharedFramework(context);
        forgetFrameworkInstance();
    }

    /** Drops the framework singleton without touching the database, as a process restart does. */
    private static void forgetFrameworkInstance() throws Exception {
        Field instance = TRFramework.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Set<String> tableNames(TRDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor cursor = db.getReadWriteDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void aNewInstallCreatesTheDatabaseWithAllTablesAndAnswersFromIt() {
        assertNull(TRFramework.initFramework(context, PASSWORD, null));

        TRDatabase db = TRDatabase.sharedInstance();
        assertNotNull(db);
        Set<String> tables = tableNames(db);
        for (DbRecord table : db.getTableDefinitions()) {
            assertTrue(table.getTableName() + " missing", tables.contains(table.getTableName()));
        }
        assertEquals(17, db.getVersion());

        TRFramework framework = TRFramework.getInstance();
        assertFalse(framework.isAuthorized());
        assertTrue(framework.isAutosyncEnabled());
        assertEquals(TRDatabase.DEFAULT_CREDENTIAL_SYNC_FREQUENCY, framework.getCredentialSyncFrequency());
        assertNull(framework.getKeySerialNumberString());
        assertEquals(0, db.countDeviceAuthorizationCookies());
    }

    @Test
    public void settingsSurviveARestartOfTheFramework() throws Exception {
        assertNull(TRFramework.initFramework(context, PASSWORD, null));
        TRFramework.getInstance().setAutosyncEnabled(false);
        TRDatabase.sharedInstance().saveDns("credentials.test.invalid");
        TRDatabase.sharedInstance().saveKeySerialNumber(4711L);
        TRDatabase.sharedInstance().setDefaultRssiFilterLevel(-71);

        forgetFrameworkInstance();
        assertNull(TRFramework.initFramework(context, PASSWORD, null));

        TRFramework framework = TRFramework.getInstance();
        assertFalse(framework.isAutosyncEnabled());
        assertEquals("4711", framework.getKeySerialNumberString());
        assertEquals("credentials.test.invalid", TRDatabase.sharedInstance().getDns());
        assertEquals(-71, TRDatabase.sharedInstance().getDefaultRssiFilterLevel());
    }

    /** A legacy device authorization cookie (type 52) for the given serial number. */
    private static String authorizationCookie(long serial, String deviceName, long permissionId) {
        byte[] data = new byte[40];
        data[1] = 1;                       // cookie number
        data[2] = 52;                      // device authorization
        data[4] = (byte) (serial >> 24);
        data[5] = (byte) (serial >> 16);
        data[6] = (byte) (serial >> 8);
        data[7] = (byte) serial;
        return "{\"Data\":\"" + Base64.encodeToString(data, Base64.NO_WRAP) + "\","
                + "\"DeviceName\":\"" + deviceName + "\","
                + "\"DeviceOwnerName\":\"Test Site\","
                + "\"PermissionId\":" + permissionId + ","
                + "\"PermissionName\":\"Staff\","
                + "\"MetaData\":{\"Floor\":\"2\"}}";
    }

    @Test
    public void aCredentialDownloadIsImportedAndListedAsDoors() throws Exception {
        assertNull(TRFramework.initFramework(context, PASSWORD, null));
        String download = "{\"DeviceAuthorizations\":["
                + authorizationCookie(0x01020304L, "Front door", 11) + ","
                + authorizationCookie(0x01020305L, "Back door", 12) + "]}";

        TRDatabase.sharedInstance().bulkInsertCookiesFromJsonReader(new JsonReader(new StringReader(download)));

        assertEquals(2, TRDatabase.sharedInstance().countDeviceAuthorizationCookies());

        AtomicReference<ArrayList> found = new AtomicReference<>();
        TRFramework.getInstance().listAllDevices((devices, error) -> found.set(devices));
        for (int i = 0; i < 100 && found.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        ArrayList devices = found.get();
        assertNotNull(devices);
        assertEquals(2, devices.size());
        Set<String> names = new HashSet<>();
        for (Object device : devices) {
            names.add(((AccessDevice) device).getDeviceName());
        }
        assertTrue(names.contains("Front door"));
        assertTrue(names.contains("Back door"));
    }
}
