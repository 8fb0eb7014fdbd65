package app.cumulus;

import android.os.Handler;
import android.os.Looper;

import com.brivono.lenel.omc.OmcSettings;

import app.cumulus2.CumulusConfig;
import backup.BackupSettingsManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging2.OmcLog;

/**
 * Keeps the cloud backup of the user's settings up to date. A change to a backed-up setting
 * (OmcSettings' preference listener) schedules an upload a few seconds later, so a burst of
 * changes gives one upload; turning backup on uploads at once. fetchBackup downloads the stored
 * file for the restore question. Nothing is sent without a cloud sign-up (access token), and
 * scheduled uploads only while backup is switched on.
 */
public final class BackupScheduler {

    public static final Companion Companion = new Companion();

    /** Delay between the last change of a backed-up setting and the upload. */
    public static final long BACKUP_DELAY_MS = 5000L;

    private static BackupScheduler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingBackup;

    private BackupScheduler() {
    }

    public static final class Companion {

        private Companion() {
        }

        public synchronized BackupScheduler getInstance() {
            if (instance == null) {
                instance = new BackupScheduler();
            }
            return instance;
        }
    }

    /**
     * Uploads after BACKUP_DELAY_MS, replacing an upload still waiting. Without force, nothing is
     * scheduled while backup is off. The callback (may be null) gets whether the upload succeeded.
     */
    public synchronized void scheduleBackup(final boolean force, final Function1<Boolean, Unit> callback) {
        if (!force && !OmcSettings.isCumulusCloudBackupEnabled()) {
            report(callback, false);
            return;
        }
        if (pendingBackup != null) {
            handler.removeCallbacks(pendingBackup);
        }
        pendingBackup = new Runnable() {
            @Override
            public void run() {
                synchronized (BackupScheduler.this) {
                    pendingBackup = null;
                }
                startBackup(force, callback);
            }
        };
        handler.postDelayed(pendingBackup, BACKUP_DELAY_MS);
    }

    /** Uploads the settings now (force: even while backup is switched off). */
    public void startBackup(boolean force, final Function1<Boolean, Unit> callback) {
        if (!force && !OmcSettings.isCumulusCloudBackupEnabled()) {
            report(callback, false);
            return;
        }
        if (!CumulusConfig.accessor.isCumulusEnabled()) {
            OmcLog.debug(BackupScheduler.class, "startBackup", "No cloud sign-up, backup not sent");
            report(callback, false);
            return;
        }
        String data = BackupSettingsManager.Companion.getInstance().generateBackupData();
        CumulusService.Companion.getInstance().uploadFile(data, new CumulusService.UploadFileCallback() {
            @Override
            public void onUploadResult(int resultCode) {
                OmcLog.debug(BackupScheduler.class, "startBackup", "Backup upload result " + resultCode);
                report(callback, resultCode == 200);
            }
        });
    }

    /** Switches backup on (stored, then uploaded at once) or off (stored; the file stays). */
    public void setEnabled(boolean enabled, Function1<Boolean, Unit> callback) {
        OmcSettings.setCumulusCloudBackupStatus(enabled);
        if (enabled) {
            startBackup(true, callback);
        } else {
            synchronized (this) {
                if (pendingBackup != null) {
                    handler.removeCallbacks(pendingBackup);
                    pendingBackup = null;
                }
            }
            report(callback, true);
        }
    }

    /** Downloads the stored backup; the callback gets "" when there is none (or no sign-up). */
    public void fetchBackup(final Function1<String, Unit> callback) {
        if (!CumulusConfig.accessor.isCumulusEnabled()) {
            callback.invoke("");
            return;
        }
        CumulusService.Companion.getInstance().downloadFile(new CumulusService.DownloadFileCallback() {
            @Override
            public void onResult(String data, int resultCode) {
                callback.invoke(resultCode == 200 ? data : "");
            }
        });
    }

    private static void report(Function1<Boolean, Unit> callback, boolean success) {
        if (callback != null) {
            callback.invoke(success);
        }
    }
}
