package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.brivono.fs.trframework.DKPassiveScanReceiver;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.service.ForegroundService;

import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.credentialserver.CredentialServerStandIn;

/**
 * With no activity open, a passive scan result wakes the app, the foreground service starts
 * with its notification and keeps scanning, and its "stop scan" action stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {
    private Application app;
    private CredentialServerStandIn server;

    @Before
    public void setUp() throws Exception {
        BackgroundJobsHost.endFramework();
        app = BackgroundJobsHost.bluetoothOn();
        FavouriteReaderManager.getInstance().reset();
        server = BackgroundJobsHost.startServer(null);
        BackgroundJobsHost.signIn(server);
        while (shadowOf(app).getNextStartedService() != null) {
            // what sign-in started
        }
    }

    @After
    public void tearDown() throws Exception {
        BackgroundJobsHost.endFramework();
        server.stop();
    }

    @Test
    public void passiveScanResultStartsServiceThatScansUntilStoppedFromItsNotification() throws Exception {
        OmcSettings.setBackgroundServices(true);
        // The process was ended in the background: the framework is not running (its store stays).
        BackgroundJobsHost.endFramework();
        Intent passive = new Intent(app, DKPassiveScanReceiver.class)
                .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<ScanResult>());
        app.sendBroadcast(passive);
        BackgroundJobsHost.waitUntil(() -> true);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());

        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(app.getString(R.string.foreground_service_content_title), shadowOf(shown).getContentTitle().toString());
        BackgroundJobsHost.waitUntil(() -> CredentialSyncManager.getSharedFramework().isScanActive());
        assertTrue(ForegroundService.running);

        Intent stop = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(ForegroundService.running);
        assertFalse(CredentialSyncManager.getSharedFramework().isScanActive());
    }

    @Test
    public void restartOnlyWithBackgroundServicesOnAndSomethingToScanFor() {
        ForegroundService.restartIfNeeded(app);
        assertNull(shadowOf(app).getNextStartedService());
        OmcSettings.setBackgroundServices(true);
        ForegroundService.restartIfNeeded(app);
        assertNull(shadowOf(app).getNextStartedService());
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001));
        ForegroundService.restartIfNeeded(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
    }
}
