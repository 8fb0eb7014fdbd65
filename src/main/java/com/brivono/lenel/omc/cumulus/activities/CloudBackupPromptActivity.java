/*
 * Shows the automatic cloud backup prompt and records the user's answer. Enabling asks for
 * confirmation first, then stores the backup flag, opens the main screen and starts a backup.
 * Declining or closing stores a next-reminder time in OmcSettings and finishes. "Don't ask again"
 * stores -1 instead of a time, which the log text labels as never remind.
 */
package com.brivono.lenel.omc.cumulus.activities;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Bundle;
import android.view.View;

import app.cumulus.BackupScheduler;
import app.cumulus2.CumulusConfig;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import dialogs.DialogHelper;

import logging2.OmcLog;

/**
 * This class is responsible for enabling/disabling Automatic Cloud Backup
 */
public final class CloudBackupPromptActivity extends BaseLocationActivity {

    public static final Companion companion = new Companion(null);

    public final void onCloseButtonClicked(final View view) {
        // Same does something as No, Thanks for now button
        OmcLog.debug(CloudBackupPromptActivity.class, "onCloseButtonClicked", "Close Button clicked. Reminder set: 30 days");
        // Passes null because the decline handler never reads its view, so closing stores exactly
        // the same reminder time as declining.
        onNoThanksButtonClicked(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup_prompt);
    }

    public final void onDontAskAgainButtonClicked(final View view) {
        OmcLog.debug(CloudBackupPromptActivity.class, "onDontAskAgainButtonClicked", "Dont Ask Again Button clicked. Reminder set on: never remind");
        OmcSettings.setCloudBackupNextReminder(-1L);
        finish();
    }

    public final void onEnableBackupButtonClicked(final View view) {
        OmcLog.debug(CloudBackupPromptActivity.class, "onEnableBackupButtonClicked", "Enable Backup Button Clicked");
        // Nothing changes until the user confirms. The listener stores the enabled flag before the
        // backup is started, and this screen is not finished inside it.
        DialogHelper.showConfirmationDialog(this, getString(R.string.enable_cloud_backup), getString(R.string.enable_cloud_backup_popup_desc),
              getString(R.string.enable_button), i -> {
                // Store in local Preference
                OmcSettings.setCumulusCloudBackupStatus(true);
                openMainActivity();
                // Start backup
                BackupScheduler.Companion.getInstance().startBackup(true, null);
              });

    }

    public final void onNoThanksButtonClicked(final View view) {
        // The reminder lies attempt-limit days ahead. With a limit of 30 this adds 30 × 86,400 ×
        // 1,000 = 2,592,000,000 ms to the current time.
        final long nextReminder = System.currentTimeMillis() + CumulusConfig.accessor.getAttemptLimit() * 86400 * 1000L;
        OmcLog.debug(CloudBackupPromptActivity.class, "onNoThanksButtonClicked", "No Thanks Button clicked. Reminder set: 30 days");
        OmcSettings.setCloudBackupNextReminder(nextReminder);
        finish();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
