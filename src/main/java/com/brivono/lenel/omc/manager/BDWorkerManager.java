/*
 * Runs as a WorkManager task that first tries a credential sync and then stops the foreground
 * scanning service once door scanning has timed out. The sync path runs from syncIfNeeded through
 * CredentialSyncManager.checkSyncBeforeScanning to performSync. The error callback of performSync
 * either restarts the front-gate setup or clears the session and the selected door.
 * CredentialSyncManager.setContext has to be called before syncIfNeeded, as doWork does.
 */
package com.brivono.lenel.omc.manager;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.service.ForegroundService;

import app.framework.AuthCallback;
import app.framework.DeviceInfo;
import app.framework.ErrorState;

import logging2.OmcLog;

import app.notification.NotificationHelper;

import app.sensors.Trigger;

import utils.AppUtils;

import java.util.ArrayList;

/**
 * Holds no state of its own; each run reads everything from the static managers and OmcSettings.
 */
public class BDWorkerManager extends Worker {
    public BDWorkerManager(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        // The sync manager needs the worker's application context before any of the sync calls
        // below.
        CredentialSyncManager.setContext(context);
        syncIfNeeded();
        OmcLog.debug(this.getClass(),"BDWorkerManager","Check for syncIfNeeded. Is foreground service running : "+ForegroundService.isServiceRunning(context));
        // True when OmcSettings.isUserGeofenceKey returns false; the service is stopped only in
        // that case.
        boolean userConfiguredGeofenceKeys = !OmcSettings.isUserGeofenceKey();
        // All three must hold: the scan timed out against ForegroundService.interval, the flag
        // above is true, and the service is running.
        if (DoorScanManager.getInstance().isScanTimedOut(ForegroundService.interval)
                && userConfiguredGeofenceKeys
                && ForegroundService.isServiceRunning(context)) {
            ForegroundService.markStopping();
            Intent serviceIntent = new Intent(context, ForegroundService.class);
            context.stopService(serviceIntent);
            DoorScanManager.getInstance().updateScanTime();
            long scanTimeout = ForegroundService.interval;
            OmcLog.debug(BDWorkerManager.class,"ForegroundService","STOP FG Service. NO BLE Detected for "+scanTimeout);
        }
        // Always reports success, whatever the asynchronous sync later does, so WorkManager never
        // retries this run.
        return ListenableWorker.Result.success();
    }
    public void syncIfNeeded() {
        // Returns early, without checking anything else, when credentials are missing or when
        // needsSync already reports true.
        if (CredentialSyncManager.isCredentialMissing()) {
            OmcLog.debug(this.getClass(), "syncIfNeeded", "Error: TRFW needs to be authorized");
            return;
        }
        if (CredentialSyncManager.needsSync()) {
            OmcLog.debug(this.getClass(), "syncIfNeeded", "There is an active sync!");
            return;
        }
        OmcLog.debug(this.getClass(), "syncIfNeeded", "Checking if a sync is needed");

        CredentialSyncManager.checkSyncBeforeScanning(new CredentialSyncManager.SyncCheckListener() {
            @Override
            public void onSyncChecked(boolean needsSync) {
                // need to check if it's been 6 hours
                long lastSyncTime = OmcSettings.getLastCredentialSyncTime();
                long now = System.currentTimeMillis();
                // 21600000 ms is six hours. With the last sync seven hours ago the difference is
                // 25200000, above the limit, so a sync runs even when needsSync is false.
                boolean result = needsSync == true || now - lastSyncTime > 21600000;
                OmcLog.debug(this.getClass(), "syncIfNeeded"," result : "+result
                        + "now - lastSyncTime = "+(now - lastSyncTime));
                if(!result) {
                    return;
                }

                OmcLog.debug(this.getClass(), "syncIfNeeded", "Doing a sync");
                // performSync is called with false. Of its callbacks only onError carries logic
                // here, and it treats a null error as a finished sync.
                CredentialSyncManager.performSync(false, new AuthCallback() {
                    @Override
                    public void onAuthResult(DeviceInfo device, Trigger trigger) {

                    }

                    @Override
                    public void onResult(DeviceInfo info, boolean isVisible, ErrorState errorState) {

                    }
                    @Override
                    public void onError(ErrorState errorState) {
                        // A null ErrorState is handled the same as one that carries no framework
                        // error.
                        FrameworkError error = errorState == null ? null: errorState.getTrError();
                        OmcLog.debug(BDWorkerManager.class, "syncIfNeeded", "Sync complete, error: " + (error == null ? "null" : error.toString()));

                        if (error == null) {
                            OmcLog.debug(this.getClass(), "syncIfNeeded", "Sync complete.");

                            // re-starting phaab
                            FrontGatePhaabSetup.Companion.getInstance(OMCApplication.getAppContext()).start();

                        } else {
                            // A failed sync drops the shared framework session and leaves no door
                            // selected.
                            CredentialSyncManager.getSharedFramework().setSession(null);
                            DoorScanManager.selectedDevice = null;

                            // add popup notification
                            OMCApplication context = (OMCApplication) CredentialSyncManager.getApplicationContext();
                            // The error notification is posted only when the application context
                            // is available, no activity is active, background services are enabled
                            // and the network is connected.
                            if (context != null
                                    && context.hasNoActiveActivities()
                                    && OmcSettings.isBackgroundServices()
                                    && AppUtils.isNetworkConnected(CredentialSyncManager.getApplicationContext()) == true) {
                                NotificationHelper.getInstance(CredentialSyncManager.getApplicationContext())
                                        .postSimpleNotification(context.getResources().getString(R.string.app_short_name),
                                                context.getResources().getString(R.string.credential_sync_error));
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onDevicesFound(ArrayList foundDevices) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFailure(ErrorState errorState) {

                    }
                });
            }
        });
    }
}
