/*
 * Edits two 0–100 settings with seek bars: scan sensitivity and pathway sensitivity. Each is
 * written to OmcSettings on every progress change. Only a scan-sensitivity change sets the changed
 * flag, and onStop uses that flag to restart door discovery once and then clear it. The header
 * back button additionally schedules a backup through BackupScheduler.
 */
package com.brivono.lenel.omc.ui.settings;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.cumulus.BackupScheduler;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import logging2.OmcLog;

/**
 * Menu for setting of scanning sensitivity
 */
public class SettingSensitivityActivity extends BaseLocationActivity {

    private SeekBar sensitivitySeekBar;
    private SeekBar secondSeekBar;
    /**
     * Set only by the scan-sensitivity bar and cleared in onStop after discovery restarts.
     */
    private boolean changed = false;

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        // Runs after back handling, so the sensitivity values already written to OmcSettings are
        // the ones included in the scheduled backup.
        BackupScheduler.Companion.getInstance().scheduleBackup(false, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");
        setContentView(R.layout.setting_sensitivity_layout);

        final TextView headerText = (TextView)findViewById(R.id.general_header_text);
        headerText.setText(R.string.scan_sensitivity);

        final LinearLayout container = findViewById(R.id.sensitivity_container);
        RelativeLayout wrapper1 = container.findViewById(R.id.sensitivity_section1);
        RelativeLayout wrapper2 = container.findViewById(R.id.sensitivity_section2);
        sensitivitySeekBar = wrapper1.findViewById(R.id.sensitivity_seek_bar);
        sensitivitySeekBar.setMax(100);
        // The progress is set before the listener is attached, so loading the stored value neither
        // marks the screen as changed nor writes the value back. SeekBar clamps values outside
        // 0–100.
        sensitivitySeekBar.setProgress(OmcSettings.getScanSensitivityPercentValue());
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OmcLog.debug(getClass(), "onProgressChanged", "Scan Sensitivity: "+progress);
                changed = true;
                // Written on every step of a drag, not only at release, so the setting always
                // matches the bar.
                OmcSettings.setScanSensitivityPercent(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        secondSeekBar = wrapper2.findViewById(R.id.sensitivity_second_seek_bar);
        secondSeekBar.setMax(100);
        // Same order as above: the stored value is loaded before the listener exists.
        secondSeekBar.setProgress(OmcSettings.getPathwaySensitivityPercent());
        secondSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OmcLog.debug(getClass(), "onProgressChanged", "Scan Sensitivity: "+progress);
                // Saved immediately but leaves changed untouched, so moving only this bar does not
                // trigger a discovery restart in onStop.
                OmcSettings.setPathwaySensitivity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final Resources res = getResources();
        // One dark colour is used for the filled track and the thumb, and a translucent grey for
        // the unfilled track, on both bars.
        final ColorStateList tint1 = res.getColorStateList(R.color.exchangeDark);
        final ColorStateList tint2 = res.getColorStateList(R.color.translucent_grey);

        final ColorStateList thumbTint = res.getColorStateList(R.color.exchangeDark);

        sensitivitySeekBar.setProgressTintList(tint1);
        sensitivitySeekBar.setProgressBackgroundTintList(tint2);
        sensitivitySeekBar.setThumbTintList(thumbTint);

        secondSeekBar.setProgressTintList(tint1);
        secondSeekBar.setProgressBackgroundTintList(tint2);
        secondSeekBar.setThumbTintList(thumbTint);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restarts discovery at most once per stop, however many progress events occurred, and the
        // reset prevents a repeat on the next stop without new changes.
        if( changed ) {
            DoorScanManager.getInstance().restartDiscovery();
            changed = false;
        }
    }
}
