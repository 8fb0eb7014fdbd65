/*
 * Shows two switches that mirror two notification preferences held in OmcSettings, and writes both
 * preferences back whenever either switch is flipped. onCreate binds the views, loads the stored
 * values into the switches and only then attaches the listeners, so the initial load does not
 * trigger a save.
 */
package com.brivono.lenel.omc.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;
import logging2.OmcLog;

public class SettingsNotificationsActivity extends BaseLocationActivity {

    private SwitchCompat pathwaySwitch;

    private SwitchCompat nearbyReaderSwitch;

    /**
     * Copies the stored values into the switches. If the listeners were already attached, each
     * setChecked that changed a switch's state would fire a listener and save again.
     */
    public void loadSwitches() {
        this.pathwaySwitch.setChecked(OmcSettings.isNotificationsForPathways());
        this.nearbyReaderSwitch.setChecked(OmcSettings.isBackgroundNotifications());
    }

    /**
     * The argument order is background first, pathways second, and the nearby reader switch maps
     * to the background setting. Both values are written on every change, not only the one that
     * changed.
     */
    public void saveSettings(Boolean backgroundNotifications, Boolean pathwayNotifications) {
        OmcSettings.setBackgroundNotifications(backgroundNotifications);
        OmcSettings.setNotificationsForPathways(pathwayNotifications);
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_settings_notifications);

        // Text label
        TextView label = findViewById(R.id.text_label);
        label.setText(R.string.settings_feature_notifications);

        // Switches
        pathwaySwitch = findViewById(R.id.switch_notifications_pathway);
        nearbyReaderSwitch = findViewById(R.id.switch_notifications_nearby_reader);

        loadSwitches();

        nearbyReaderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OmcLog.debug(getClass(), "EnableNearbyReaderNotifications", String.valueOf("status: " + isChecked));
                // Pairs the new value with the pathway switch's current state. For example,
                // turning nearby readers off while pathways is on saves (false, true).
                saveSettings(isChecked, pathwaySwitch.isChecked());
            }
        });

        pathwaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OmcLog.debug(getClass(), "EnablePathwayNotifications", String.valueOf("status: " + isChecked));
                saveSettings(nearbyReaderSwitch.isChecked(), isChecked);
            }
        });
    }
}
