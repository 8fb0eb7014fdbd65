/*
 * Lets the user turn app logging on or off and send the log files by email. The switch listener
 * stores the setting first; turning on sets up HyperLog, and turning off deletes the log files.
 * emailLogs flushes buffered output, converts each log file to a content URI through FileProvider,
 * and opens an email chooser with those URIs attached.
 */
package com.brivono.lenel.omc.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import logging2.OmcLog;
import logging3.HyperLog;

import java.io.File;
import java.util.ArrayList;

public class SettingsLoggingActivity extends BaseLocationActivity {
    private SwitchCompat loggingSwitch;


    /**
     * Static so it can be called with any Context, not only this screen.
     */
    public static void emailLogs(Context context) {
        // Get the latest logs (not buffered)
        OmcLog.flushBuffer();
        // Now compile a list of the log files so we can attach them
        ArrayList<File> logFiles = OmcLog.listLogFiles();
        // Create a list of log URI's that point at the logfiles.
        ArrayList<Uri> logUris = new ArrayList<>();
        for (File logFile : logFiles) {
            // The authority is the package name plus ".provider", which must match a registered
            // FileProvider whose paths include the log directory. Otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", logFile);
            logUris.add(uri);
        }

        // Launch an email chooser with all the log files attached
        launchEmailChooser(context, logUris);

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen mail app open the content URIs.
     */
    private static void launchEmailChooser(Context context, ArrayList<Uri> logUris) {
        Intent intent2 = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent2.setType("text/plain");
        intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.logs_email)});
        String subject = context.getResources().getString(R.string.logs_subject);
        intent2.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body is empty, so the message carries only the subject and the attachments.
        intent2.putExtra(Intent.EXTRA_TEXT, "");
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent2.putExtra(Intent.EXTRA_STREAM, logUris);
        context.startActivity(Intent.createChooser(intent2, context.getResources().getString(R.string.logs_title)));
    }

    @Override // com.brivono.lenel.omc.ui.BaseLocationActivity
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");
        setContentView(R.layout.activity_settings_logging_layout);
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.settings_logging);
        this.loggingSwitch = (SwitchCompat) findViewById(R.id.switch_logging);
        boolean isLoggingEnabled = OmcSettings.isAppLoggingEnabled();
        // The stored state is applied before the listener is attached, so the initial setChecked
        // is not stored again and does not trigger setup.
        this.loggingSwitch.setChecked(isLoggingEnabled);
        // The setting is stored before acting on it. Turning on runs the HyperLog setup calls, then
        // sets OmcLog.enabled.
        this.loggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OmcLog.debug(getClass(), "EnableLogging", "status" + isChecked);
                OmcSettings.setAppLogging(isChecked);
                if (isChecked) {
                    SettingsLoggingActivity settingsLoggingActivity = SettingsLoggingActivity.this;
                    HyperLog.initialize(settingsLoggingActivity, OmcLog.retentionSeconds, OmcLog.getFormatter(settingsLoggingActivity));
                    HyperLog.setLogLevel(2);
                    HyperLog.setFormatter(OmcLog.getFormatter(CredentialSyncManager.getApplicationContext()));
                    OmcLog.enabled = true;
                    // The return keeps the turn-on path from reaching clearLogFiles.
                    return;
                }
                OmcLog.clearLogFiles();
            }
        });
    }

    /**
     * Bound from the layout and uses this activity as the context for the FileProvider URIs and
     * the chooser.
     */
    public void onEmailButtonClicked(View view) {
        OmcLog.debug(getClass(), "onEmailButtonClicked", "Email Composer Presented to Send Logs");
        emailLogs(this);
    }
}
