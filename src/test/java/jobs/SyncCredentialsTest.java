package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.LoginOptionsActivity;
import com.brivono.lenel.omc.ui.BadgeListActivity;
import com.brivono.lenel.omc.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.PairingState;

/**
 * Sync credentials: the badge screen's "update credentials" syncs with the stand-in server
 * (the site's door keys are stored, the time of the sync kept) and the daily auto-sync alarm is
 * set, and that alarm syncs again when it goes off; a disabled key ends the sync in the key-state
 * dialog on the main screen, whose OK signs the user out to the sign-in choice.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncCredentialsTest extends SignedInAppBase {

    @Test
    public void updateCredentialsStoresKeysAndSchedulesDailySync() {
        long before = OmcSettings.getLastCredentialSyncTime();
        updateCredentials();
        waitUntil(() -> OmcSettings.getLastCredentialSyncTime() > before && !CredentialSyncManager.isSyncInProgress());

        AtomicReference<ArrayList> doors = new AtomicReference<>();
        CredentialSyncManager.getSharedFramework().fetchDevices((error, list) -> {
            doors.set((ArrayList) list);
            return null;
        });
        waitUntil(() -> doors.get() != null);
        assertEquals(3, doors.get().size()); // a key for each of the site's doors
        AtomicReference<ArrayList> badges = new AtomicReference<>();
        CredentialSyncManager.loadBadgeList(badges::set);
        waitUntil(() -> badges.get() != null);
        assertEquals(1, badges.get().size()); // the site's badge

        ShadowAlarmManager.ScheduledAlarm alarm = autoSyncAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void updateCredentialsWithTheServerDownEndsTheSync() {
        server.stop();
        updateCredentials();
        assertTrue(CredentialSyncManager.isSyncInProgress());
        waitUntil(() -> !CredentialSyncManager.isSyncInProgress());
    }

    @Test
    public void autoSyncAlarmSyncsAgain() throws Exception {
        updateCredentials();
        waitUntil(() -> autoSyncAlarm() != null && !CredentialSyncManager.isSyncInProgress());
        long first = OmcSettings.getLastCredentialSyncTime();
        Thread.sleep(5);

        autoSyncAlarm().operation.send();
        waitUntil(() -> OmcSettings.getLastCredentialSyncTime() > first);
    }

    @Test
    public void disabledKeyShowsDialogAndSignsOut() {
        server.disableKey(KEY_SERIAL);
        updateCredentials();
        waitUntil(() -> OmcSettings.getKeyState() == PairingState.Disabled);

        MainActivity main = startMainScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.The_credential), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginOptionsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(OmcSettings.getAuthorizationCode());
    }

    @Test
    public void signOutWhoseResetRunsAfterTheSessionResetEndsCleanAndANewCodeSignsIn() {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        AtomicReference<Object> signedOut = new AtomicReference<>("pending");
        // Every thread of AsyncTask's pool and of its backup waits, so the sign-out's reset stays
        // queued until the session reset after it (as the revocation's handling runs them) returns.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        CountDownLatch release = new CountDownLatch(1);
        try {
            for (int i = 0; i < 2 * pool.getMaximumPoolSize(); i++) {
                pool.execute(() -> {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            CredentialSyncManager.getSharedFramework().signOut(error -> {
                signedOut.set(error);
                return null;
            });
            CredentialSyncManager.resetSession();
        } finally {
            release.countDown();
        }
        waitUntil(() -> !"pending".equals(signedOut.get()) || !uncaught.isEmpty());
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        assertEquals(new ArrayList<>(), uncaught);
        assertNull(signedOut.get());

        signInWith(DeepLinkSignInTest.OTHER_CODE);
    }

    private void updateCredentials() {
        BadgeListActivity badges = Robolectric.buildActivity(BadgeListActivity.class).setup().get();
        badges.findViewById(R.id.sync_button).performClick();
    }

    private ShadowAlarmManager.ScheduledAlarm autoSyncAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation == null) continue;
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.brivono.lenel.omc.auto_sync".equals(intent.getAction())) return alarm;
        }
        return null;
    }
}
