/*
 * Shows read-only diagnostics: the app version, the configuration name, the TRFramework version
 * constant and the last credential sync time. It offers a button into the debug screen only when
 * LoginAttemptTracker allows access. All values are read once in onCreate.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.notification.LoginAttemptTracker;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.R;
import util.StringUtils;
import logging2.OmcLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiagnosticsActivity extends BaseLocationActivity {

    /**
     * Falls back to the value_none string when the configuration name fails
     * StringUtils.isNotEmpty.
     */
    private String getConfiguredValue() {
        String framework = CredentialSyncManager.getSharedFramework().getConfigurationName();
        if (StringUtils.isNotEmpty(framework)) {
            return framework;
        } else {
            return getResources().getString(R.string.value_none);
        }
    }
    /**
     * Formats the last sync time as month/day/year with a 12-hour clock in the default locale, or
     * returns value_none when it is null.
     */
    private String formatLastConnected() {
        Long lastSyncTime = (CredentialSyncManager.getSharedFramework().getSyncStatus().getLastSyncTime());

        if (lastSyncTime != null) {
            Locale currentLocale = Locale.getDefault();
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm a", currentLocale);
            Date date = new Date(lastSyncTime);
            return sdf.format(date);
        } else {
            return getResources().getString(R.string.value_none);
        }
    }

    @Override
    public void onBackClicked (View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_diagnostics);

        TextView appVersionValue = findViewById(R.id.appVersionValue);
        TextView configuredValueValue = findViewById(R.id.configuration_value);
        TextView toolkitValue = findViewById(R.id.toolkit_value);
        TextView lastConnectedValue = findViewById(R.id.date_time_value);

        appVersionValue.setText(getVersionLabel());
        configuredValueValue.setText(getConfiguredValue());
        toolkitValue.setText(TRFramework.VERSION);
        lastConnectedValue.setText(formatLastConnected());

        Button debugBtn = findViewById(R.id.debug_options_button);

        // Visibility is decided once at creation; GONE also removes the button's space from the
        // layout.
        debugBtn.setVisibility(LoginAttemptTracker.INST.isAccessAllowed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the debug screen on top of this one.
     */
    public void onDebugOptionsClicked(View view) {
        Intent intent = new Intent(DiagnosticsActivity.this, DebugActivity.class);
        startActivity(intent);
    }

}
