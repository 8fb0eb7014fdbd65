package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.service.ForegroundService;
import com.brivono.lenel.omc.ui.BadgeListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;

/**
 * Sync in the background, the periodic check (manager/BDWorkerManager): the app's start enqueues it
 * with WorkManager, whose job waits at Android's JobScheduler; when Android runs that job while the
 * app is open, the phone's key window has ended and the last sync is over six hours old, the check
 * syncs with the stand-in credential server; and, no reader having been heard for over five minutes,
 * it stops the background scanning service.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest extends SignedInAppBase {

    /** The stand-in server's data, with access windows that end as they are issued. */
    @Override
    Path dataFile() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        data.addProperty("accessDays", 0);
        Path copy = Files.createTempFile("credential-server-data", ".json");
        copy.toFile().deleteOnExit();
        Files.write(copy, data.toString().getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    @Test
    public void theAppsPeriodicCheckSyncsWithTheServerWhenDue() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("BDWorkerManager").get(5, TimeUnit.SECONDS);
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());

        Robolectric.buildActivity(BadgeListActivity.class).setup(); // the app is open
        waitUntil(() -> !CredentialSyncManager.isSyncInProgress());
        long sevenHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7);
        OmcSettings.setLastCredentialSyncTime(sevenHoursAgo);
        // Android reports the background service running in the foreground; the last reader was
        // heard six minutes ago.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        running.foreground = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        Field lastScanTime = DoorScanManager.class.getDeclaredField("lastScanTime");
        lastScanTime.setAccessible(true);
        lastScanTime.set(DoorScanManager.getInstance(), new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6)));

        // Android's JobScheduler runs the job WorkManager left with it.
        SystemJobService service = Robolectric.buildService(SystemJobService.class).create().get();
        JobInfo job = jobs.get(0);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        waitUntil(() -> ((ShadowJobService) Shadow.extract(service)).getIsJobFinished());

        waitUntil(() -> OmcSettings.getLastCredentialSyncTime() > sevenHoursAgo);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(ForegroundService.class.getName(), stopped.getComponent().getClassName());
    }
}
