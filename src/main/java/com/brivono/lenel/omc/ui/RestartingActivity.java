/*
 * Base activity that restarts the whole app when the system recreates an activity from saved state
 * while OMCApplication.initialized is set; it relaunches the launcher intent in a fresh task. A
 * fresh creation clears that flag instead.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivono.lenel.omc.OMCApplication;

import logging2.OmcLog;

public abstract class RestartingActivity extends AppCompatActivity {
    public static final Companion companion = new Companion();

    public static final class Companion{
        private Companion() {}
    }
    /**
     * Does nothing when the package has no launch intent. Otherwise NEW_TASK with CLEAR_TASK drops
     * the current back stack before the launcher activity starts.
     */
    public void restartApp() {
        Intent intent = getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && OMCApplication.initialized) {
            super.onCreate(savedInstanceState);
            if (!isFinishing()) {
                OmcLog.debug(RestartingActivity.class, "onCreate", "Restarting  app after recreating by system");
                restartApp();
            }
        } else {
            OMCApplication.initialized = false;
            super.onCreate(savedInstanceState);
        }
    }
}
