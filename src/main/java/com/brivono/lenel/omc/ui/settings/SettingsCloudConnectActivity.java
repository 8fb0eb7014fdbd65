/*
 * Drives the cloud backup settings screen, keeping all of its state in OmcSettings and redrawing
 * from that state through updateBackupViews. onCreate binds the layout and draws the current
 * state, and only then attaches the switch listener. Switching on stores the enabled flag, shows a
 * reminder dialog, and on confirmation enables BackupScheduler and redraws when its callback
 * returns. Switching off opens a keep, delete or cancel dialog when an upload timestamp exists,
 * and otherwise turns backup off at once. Every path ends in updateBackupViews, so the switch and
 * both layouts always reflect the stored settings.
 */
package com.brivono.lenel.omc.ui.settings;

import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import app.cumulus.BackupScheduler;
import app.cumulus.CumulusService;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.VerifyMobileNumberActivity;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import dialogs.DialogHelper;

import databinding.CloudConnectBinding;

import logging2.OmcLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

public final class SettingsCloudConnectActivity extends BaseLocationActivity {
    private CloudConnectBinding binding;
    /**
     * Held in a field so one listener instance is attached in onCreate. The lambda only forwards
     * to the static handler with this activity.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, isChecked) -> onCloudSwitchChanged(SettingsCloudConnectActivity.this, compoundButton, isChecked);

    /**
     * The early return on an already enabled setting matters because updateBackupViews calls
     * setChecked after the listener is attached. A redraw with backup already on must not reopen
     * the reminder dialog.
     */
    private static final void onCloudSwitchChanged(final SettingsCloudConnectActivity activity, CompoundButton buttonView, final boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (isChecked) {
            if (OmcSettings.isCumulusCloudBackupEnabled()) {
                return;
            }
            // The flag is stored before the reminder is shown. onEnableConfirmed stores it again
            // and also starts the scheduler.
            activity.markBackupEnabled();
            String title = activity.getString(R.string.cumulus_backup_reminder_dialog_title);
            String message = activity.getString(R.string.cumulus_backup_reminder_dialog_message);
            String positive = activity.getString(R.string.ok);
            // The reminder has only a positive label, and its handler runs the rest of the enable
            // flow.
            DialogHelper.showDialog(activity, title, message, positive, buttonType -> onEnableConfirmed(activity, buttonType));
            return;
        }
        // Reached when the switch is turned off. The off-title string is reused as the negative
        // button label, and the negative button is the one that deletes the backup file in
        // showBackupDialog.
        String title2 = activity.getString(R.string.title_cumulus_backup_off);
        Intrinsics.checkNotNullExpressionValue(title2, "getString(...)");
        String message2 = activity.getString(R.string.cumulus_backup_off_dialog_message);
        Intrinsics.checkNotNullExpressionValue(message2, "getString(...)");
        String positive2 = activity.getString(R.string.keep_backup_file);
        Intrinsics.checkNotNullExpressionValue(positive2, "getString(...)");
        String negative = activity.getString(R.string.title_cumulus_backup_off);
        Intrinsics.checkNotNullExpressionValue(negative, "getString(...)");
        String neutral = activity.getString(R.string.cancel_);
        Intrinsics.checkNotNullExpressionValue(neutral, "getString(...)");
        activity.showBackupDialog(title2, message2, positive2, negative, neutral);
    }

    /**
     * buttonType is not inspected, so any button DialogHelper reports leads to enabling. The
     * scheduler callback comes back through refreshAfterEnable.
     */
    private static final void onEnableConfirmed(SettingsCloudConnectActivity activity, DialogHelper.ButtonType buttonType) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        OmcSettings.setCumulusCloudBackupStatus(true);
        BackupScheduler.Companion.getInstance().setEnabled(true, enabled -> refreshAfterEnable(activity, enabled));
    }

    /**
     * Returns Unit so it can serve as the Kotlin function type expected by setEnabled. isEnabled
     * is ignored, because the redraw reads OmcSettings directly.
     */
    private static final Unit refreshAfterEnable(SettingsCloudConnectActivity activity, boolean isEnabled) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.updateBackupViews();
        return Unit.INSTANCE;
    }

    /**
     * Picks between the on and off layouts by whether a client id is stored. Each binding access
     * rechecks the field and throws if onCreate has not bound the layout yet. cloudConnectBinding
     * starts as null and is assigned only on the non-throwing branch.
     */
    private final void updateBackupViews() {
        CloudConnectBinding cloudConnectBinding = null;
        if (OmcSettings.hasClientId()) {
            CloudConnectBinding cloudConnectBinding2 = this.binding;
            if (cloudConnectBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dbu");
                cloudConnectBinding2 = null;
            }
            cloudConnectBinding2.backupOffLayout.setVisibility(View.GONE);
            CloudConnectBinding cloudConnectBinding3 = this.binding;
            if (cloudConnectBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dbu");
                cloudConnectBinding3 = null;
            }
            cloudConnectBinding3.backupOnLayout.setVisibility(View.VISIBLE);
            // Uses the login timestamp, not the upload time, for the date line.
            String dateStr = formatDate(OmcSettings.getCumulusLoginTimestamp());
            CloudConnectBinding cloudConnectBinding4 = this.binding;
            if (cloudConnectBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dbu");
                cloudConnectBinding4 = null;
            }
            cloudConnectBinding4.backupDateView.setText(dateStr);
            CloudConnectBinding cloudConnectBinding5 = this.binding;
            if (cloudConnectBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dbu");
                cloudConnectBinding5 = null;
            }
            // Keeps the title's typeface family and only adds bold.
            cloudConnectBinding5.backupDateView.setTypeface(cloudConnectBinding5.titleText.getTypeface(), Typeface.BOLD);
            CloudConnectBinding cloudConnectBinding6 = this.binding;
            if (cloudConnectBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dbu");
                cloudConnectBinding6 = null;
            }
            // Can fire the switch listener, because the listener is already attached for every
            // call after the one in onCreate.
            cloudConnectBinding6.backupSwitch.setChecked(OmcSettings.isCumulusCloudBackupEnabled());
            // A timestamp of -1 hides its row. Any other value is formatted with formatDateTime
            // into its string resource, and the row is shown.
            Long lastBackupMillis = OmcSettings.getCumulusFileUploadTimestamp();
            Long lastBackupFailureMillis = OmcSettings.getCumulusFileUploadFailTimestamp();
            // The last-upload row is shown unless the stored upload time is -1.
            if (lastBackupMillis == null || lastBackupMillis.longValue() != -1) {
                CloudConnectBinding cloudConnectBinding7 = this.binding;
                if (cloudConnectBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbu");
                    cloudConnectBinding7 = null;
                }
                TextView textView = cloudConnectBinding7.backupTimeView;
                String string = getString(R.string.cumulus_backup_time, new Object[]{formatDateTime(new Date(lastBackupMillis.longValue()))});
                textView.setText(string);
                CloudConnectBinding cloudConnectBinding8 = this.binding;
                if (cloudConnectBinding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbu");
                    cloudConnectBinding8 = null;
                }
                cloudConnectBinding8.backupTimeView.setVisibility(View.VISIBLE);
            } else {
                CloudConnectBinding cloudConnectBinding9 = this.binding;
                if (cloudConnectBinding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbu");
                    cloudConnectBinding9 = null;
                }
                cloudConnectBinding9.backupTimeView.setVisibility(View.GONE);
            }
            // The same -1 rule controls the failure row, independently of the upload row, so both
            // rows can be visible at once.
            if (lastBackupFailureMillis == null || lastBackupFailureMillis.longValue() != -1) {
                CloudConnectBinding cloudConnectBinding10 = this.binding;
                if (cloudConnectBinding10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbu");
                    cloudConnectBinding10 = null;
                }
                TextView textView2 = cloudConnectBinding10.failTimeView;
                String string2 = getString(R.string.cumulus_failure_time, new Object[]{formatDateTime(new Date(lastBackupFailureMillis.longValue()))});
                textView2.setText(string2);
                CloudConnectBinding cloudConnectBinding11 = this.binding;
                if (cloudConnectBinding11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dbu");
                } else {
                    cloudConnectBinding = cloudConnectBinding11;
                }
                cloudConnectBinding.failTimeView.setVisibility(View.VISIBLE);
                return;
            }
            CloudConnectBinding cloudConnectBinding12 = this.binding;
            if (cloudConnectBinding12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dbu");
            } else {
                cloudConnectBinding = cloudConnectBinding12;
            }
            cloudConnectBinding.failTimeView.setVisibility(View.GONE);
            return;
        }
        // With no client id, only the off layout is shown, and the switch and timestamp rows are
        // left untouched.
        CloudConnectBinding cloudConnectBinding13 = this.binding;
        if (cloudConnectBinding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbu");
            cloudConnectBinding13 = null;
        }
        cloudConnectBinding13.backupOffLayout.setVisibility(View.VISIBLE);
        CloudConnectBinding cloudConnectBinding14 = this.binding;
        if (cloudConnectBinding14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbu");
        } else {
            cloudConnectBinding = cloudConnectBinding14;
        }
        cloudConnectBinding.backupOnLayout.setVisibility(View.GONE);
    }

    /**
     * Static entry point so the anonymous delete callback can trigger a redraw.
     */
    public static void  refreshUi(SettingsCloudConnectActivity instance) {
        instance.updateBackupViews();
    }

    /**
     * The one-argument SimpleDateFormat constructor uses the default locale. "MMM d yyyy" gives an
     * abbreviated month, an unpadded day and a four-digit year.
     */
    private final String formatDate(long dateMillis) {
        String formatted = new SimpleDateFormat("MMM d yyyy").format(new Date(dateMillis));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker, so a time of 21:05 renders as "9:05 PM" after the
     * M/d/yyyy date.
     */
    private final String formatDateTime(Date dateMillis) {
        String patternTime = "M/d/yyyy h:mm a";
        String formattedDate = new SimpleDateFormat(patternTime, Locale.getDefault()).format(dateMillis);
        Intrinsics.checkNotNullExpressionValue(formattedDate, "format(...)");
        return formattedDate;
    }

    /**
     * Offers a keep or delete choice only when an upload timestamp exists, that is, when it is not
     * -1. Otherwise it turns backup off without asking. The dialog cannot be dismissed by back or
     * outside touch, so one of the three buttons must be pressed.
     */
    private final void showBackupDialog(String title, String message, String positiveLabel, String negativeLabel, String neutralLabel) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        Long lastBackupMillis = OmcSettings.getCumulusFileUploadTimestamp();
        if (lastBackupMillis == null || lastBackupMillis.longValue() != -1) {
            // Keep turns backup off and leaves the uploaded file in place.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveLabel, (dialog, which) -> onKeepBackupClicked(SettingsCloudConnectActivity.this, dialog, which));
            // Delete turns backup off first and then starts the asynchronous file deletion.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeLabel, (dialog, which) -> onDeleteBackupClicked(SettingsCloudConnectActivity.this, dialog, which));
            // Cancel leaves the stored flag enabled, so the redraw sets the switch back to
            // checked.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralLabel, (dialog, which) -> onCancelClicked(alertDialog, SettingsCloudConnectActivity.this, dialog, which));
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            turnOffBackup();
        }
    }

    /**
     * dialog and which are unused. The outcome is fixed by which button this handler is attached
     * to.
     */
    private static final void onKeepBackupClicked(SettingsCloudConnectActivity activity, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.turnOffBackup();
        OmcLog.debug("User choose to turn off the Cumulus backup. Without file delete.");
    }

    /**
     * The redraw inside turnOffBackup happens before the delete result arrives, and the delete
     * callback redraws again.
     */
    private static final void onDeleteBackupClicked(SettingsCloudConnectActivity activity, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.turnOffBackup();
        activity.deleteBackupFile();
    }

    /**
     * The dialog is captured from showBackupDialog so it can be dismissed explicitly.
     */
    private static final void onCancelClicked(AlertDialog alertDialog, SettingsCloudConnectActivity activity, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        alertDialog.dismiss();
        activity.updateBackupViews();
    }

    /**
     * An HTTP 204 No Content response counts as success: it shows a success toast and clears the
     * stored upload record. Any other code shows a failure toast. Both outcomes redraw. The
     * application context is used for the toasts.
     */
    private final void deleteBackupFile() {
        new CumulusService().deleteFile(new CumulusService.DeleteFileCallback() {
            @Override
            public void onResult(int responseCode) {
                if (responseCode == 204) {
                    OmcLog.debug("User choose to turn off the Cumulus backup. Backup file deleted.");
                    Toast.makeText(SettingsCloudConnectActivity.this.getApplicationContext(), R.string.cumul_delete_backup_success, Toast.LENGTH_LONG).show();
                    OmcSettings.clearCumulusFileUpload();
                } else {
                    Toast.makeText(SettingsCloudConnectActivity.this.getApplicationContext(), R.string.cumul_delete_backup_failure, Toast.LENGTH_LONG).show();
                }
                OmcLog.debug("On Delete backup file response code: " + responseCode);
                refreshUi(SettingsCloudConnectActivity.this);
                
            }
        });
    }

    /**
     * Stores backup as off, resets the next reminder to -1, and redraws so the switch and rows
     * match.
     */
    private final void turnOffBackup() {
        OmcSettings.setCumulusCloudBackupStatus(false);
        OmcSettings.setCloudBackupNextReminder(-1L);
        updateBackupViews();
    }

    private final void markBackupEnabled() {
        // Only persists the flag. Starting the scheduler is left to onEnableConfirmed.
        OmcSettings.setCumulusCloudBackupStatus(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataBindingUtil.setContentView already installs the layout. The later setContentView
        // call installs the same root again.
        CloudConnectBinding cloudConnectBinding = (CloudConnectBinding) DataBindingUtil.setContentView(this, R.layout.activity_settings_cloud_connect);
        this.binding = cloudConnectBinding;
        if (cloudConnectBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbu");
            cloudConnectBinding = null;
        }
        setContentView(cloudConnectBinding.getRoot());
        CloudConnectBinding cloudConnectBinding2 = this.binding;
        if (cloudConnectBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbu");
            cloudConnectBinding2 = null;
        }
        cloudConnectBinding2.toolbar.title.setText(getString(R.string.cumulus));
        // Drawn before the listener is attached, so the initial setChecked cannot open either
        // dialog.
        updateBackupViews();
        CloudConnectBinding cloudConnectBinding3 = this.binding;
        if (cloudConnectBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbu");
            cloudConnectBinding3 = null;
        }
        cloudConnectBinding3.backupSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if VerifyMobileNumberActivity is already in the task, the
     * activities above it are finished rather than a second copy being stacked.
     */
    public final void onCumulusCloudConnectButtonClicked(View view) {
        Intent intent = new Intent(this, VerifyMobileNumberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
