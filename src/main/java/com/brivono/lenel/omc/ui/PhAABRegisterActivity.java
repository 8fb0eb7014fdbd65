/*
 * Registers a nearby reader whose serial and name arrive as intent extras. Starting the countdown
 * samples the reader's last RSSI once a second for five seconds from DoorScanManager's nearby
 * devices. When the countdown ends, the samples are averaged and stored through
 * PhaabReaderManager, either under the cached display name and serial or under the not-set label
 * with serial 0. The connect button's text doubles as screen state, and a success view replaces
 * the icon once the reader is stored.
 */
package com.brivono.lenel.omc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.device.DeviceTracker;
import dialogs.DialogHelper;
import app.framework.DeviceInfo;
import app.geofence.GeofenceManager;
import app.notification.DeviceNameCache;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import device.DeviceSecurity;
import logging2.OmcLog;

import java.util.ArrayList;

public class PhAABRegisterActivity extends BaseLocationActivity {

    private Button connectButton = null;
    private TextView statusText = null;
    private TextView subtitleText = null;
    private TextView serialNumberText = null;
    private ImageView iconView = null;
    /**
     * Stays 0L when the intent has no extras; getLong also returns 0 when the key is missing.
     */
    private Long readerSerial = 0L;
    private String readerName = "";

    /**
     * Sets both the countdown length in seconds and the count shown on the button. At most one
     * sample is taken per tick, and only on ticks where the reader is found, so rssiSamples may
     * hold fewer entries or none.
     */
    private final int sampleCount = 5;
    private CountDownTimer countdownTimer = null;
    /**
     * Raw list of Integer RSSI readings filled by onTick and averaged in registerPhaab.
     */
    public ArrayList rssiSamples = new ArrayList();

    // Show a correctly styled countdown button
    private void applyCountdownButton(String title) {
        // While counting, the button stays clickable, but its text matches neither label checked
        // in onStartButtonClicked, so taps are ignored.
        connectButton.setBackground(getResources().getDrawable(R.drawable.button_background_disabled));
        connectButton.setTextColor(Color.WHITE);
        connectButton.setText(title);
    }

    /**
     * Sets the finish label, which onStartButtonClicked treats as the signal to close.
     */
    private void applyIdleButtonStyle() {
        connectButton.setBackground(getResources().getDrawable(R.drawable.button_background_connect));
        connectButton.setText(getResources().getString(R.string.finish));
        connectButton.setTextColor(getResources().getColor(R.color.lilac_purple));
    }

    /**
     * Returns the representative record of the first tracked device whose id equals readerSerial,
     * or null when the list is empty or nothing matches.
     */
    private DeviceInfo findReadingForReader() {
        // Look for this connected reader in the tracking list.
        ArrayList devices = DoorScanManager.getInstance().getNearbyDevicesCopy();
        if (devices.size() == 0) {
            return null;
        } else {
            for (DeviceTracker trackedDevice : (ArrayList<DeviceTracker>) devices) {
                if (trackedDevice.getDeviceId() == readerSerial) {
                    return trackedDevice.getRepresentativeRecord();
                }
            }
        }
        return null;
    }

    private void registerPhaab() {
        // Does nothing once the activity is finishing, since the timer's onFinish can still arrive
        // then unless onCloseButtonClicked cancelled it.
        if (!isFinishing()) {

            // Tracking starts before the sample check, so it runs even when registration fails.
            GeofenceManager.startTracking(this);

            // No samples means the reader was never found during the countdown; the alert closes
            // the screen on any button.
            if (rssiSamples.size() == 0) {
                DeviceSecurity.showAlert(getResources().getString(R.string.phaab_was_not_found), this, new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClicked(DialogHelper.ButtonType buttonType) {
                        finish();
                    }
                });
                return;
            }

            String stringLookup = DeviceNameCache.getInstance().getName(readerSerial, readerName);
            // Integer average of the samples: -60, -61 and -63 sum to -184, and -184 / 3 truncates
            // toward zero to -61.
            int rssiValue = 0;
            for (Integer rssi : (ArrayList<Integer>) rssiSamples) {
                rssiValue = rssiValue + rssi.intValue();
            }
            rssiValue = rssiValue / rssiSamples.size();

            // no need to ask user to match generic name
            if (PhaabReaderManager.getInstance().containsReader(0L)) {
                // register the phaab under its serial number and name
                PhaabReaderManager.getInstance().updateReaderFromValues(stringLookup, String.valueOf(readerSerial), Double.valueOf(rssiValue));
                // This branch runs when the manager already holds a reader with serial 0. It
                // registers the sampled reader under its display name and real serial without
                // asking.
                showRegistrationResult(stringLookup, Double.valueOf(rssiValue));
            }else {

                // prompt to select which name to use
                String alertTitle = getResources().getString(R.string.new_phaab_decision);
                String alertMessage = getResources().getString(R.string.phaab_name_dialog_prompt);
                String notSetTitle = getResources().getString(R.string.notset);
                // Copied to a final local so the anonymous listeners can capture it.
                final int finalAverage = rssiValue;
                // Non-cancelable, so one button must be chosen. The neutral one registers under
                // the not-set label with serial 0 and passes "0" on, which the debug toast turns
                // back into that label. The positive one uses the display name and real serial.
                AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                alert.setTitle(alertTitle)
                        .setMessage(alertMessage)
                        .setNeutralButton(notSetTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                serialNumberText.setText(notSetTitle);
                                // Register the phaab with serial 0
                                PhaabReaderManager.getInstance().updateReaderFromValues(notSetTitle, String.valueOf(0L), Double.valueOf(finalAverage));
                                OmcLog.debug(getClass(), "onRegisterPhaab", "Registered as Phaab Serial Number: " + 0 + " RSSI Value: " + finalAverage);
                                showRegistrationResult(String.valueOf(0L), Double.valueOf(finalAverage));
                            }
                        })
                        .setPositiveButton(stringLookup, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Register the phaab
                                PhaabReaderManager.getInstance().updateReaderFromValues(stringLookup, String.valueOf(readerSerial), Double.valueOf(finalAverage));
                                OmcLog.debug(getClass(), "onRegisterPhaab", "Registered as Phaab Serial Number: " + readerSerial + " RSSI Value: " + finalAverage);
                                showRegistrationResult(stringLookup, Double.valueOf(finalAverage));
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * serialString holds either a display name or "0". The success layout replaces the icon, the
     * phaab setting is switched on if it was off, and discovery restarts after registration.
     */
    private void showRegistrationResult(String serialString, Double averageRssi) {

        RelativeLayout container = findViewById(R.id.successContainer);
        container.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bluetooth_success_background, null));
        statusText.setText(getResources().getString(R.string.reader_registered));
        subtitleText.setText(R.string.testing_reader_titled);
        iconView.setVisibility(View.GONE);

        if (!OmcSettings.isPhaabEnabled()) {
            OmcSettings.setPhaabEnabled(true);
        }

        if (OmcSettings.isDebugModeEnabled()) {
            Toast.makeText(this, "PHAAB " + (serialString.equals("0") ? getResources().getString(R.string.notset) : serialString) + " RSSI: " + averageRssi, Toast.LENGTH_LONG).show();
        }

        DoorScanManager.getInstance().restartDiscovery();
    }

    private void startCountdown() {

        applyCountdownButton(getResources().getString(R.string.please_wait_for_registration, sampleCount));

        statusText.setText(R.string.testing_reader);

        countdownTimer = new CountDownTimer(sampleCount * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division, so 4990 ms left shows 4 + 1 = 5 and 999 ms
                // shows 0 + 1 = 1.
                connectButton.setText(getResources().getString(R.string.please_wait_for_registration, (int) millisUntilFinished / 1000 + 1) );
                DeviceInfo readerRecord = findReadingForReader();
                if (readerRecord != null) {
                    rssiSamples.add(readerRecord.getLastRssi());
                }
            }
            public void onFinish() {
                // Cleared so onCloseButtonClicked does not cancel a finished timer. The finish
                // label is set before registerPhaab so the next tap closes the screen.
                countdownTimer = null;
                applyIdleButtonStyle();
                registerPhaab();
            }
        }.start();
    }
    public void onCloseButtonClicked(View v) {
        // Cancelling stops onFinish from running registerPhaab after the screen closes.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        finish();
    }

    @Override protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_phaab_register);

        connectButton = (Button) findViewById(R.id.startButton);
        statusText = (TextView) findViewById(R.id.testPhaab);
        subtitleText = (TextView) findViewById(R.id.yourPhaab);
        serialNumberText = (TextView) findViewById(R.id.phaabSerialNumber);
        iconView = (ImageView) findViewById(R.id.phaabIcon);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // readerName may be null if its key is missing; it is passed as is to DeviceNameCache.
            readerSerial = extras.getLong("readerSerialNumber");
            readerName = extras.getString("readerOriginalName");
            String readerDisplayName = DeviceNameCache.getInstance().getName(readerSerial, readerName);
            serialNumberText.setText(readerDisplayName);
        }

    }

    @Override public void onPause()
    {
        super.onPause();
        OmcLog.debug(getClass(), "onPause","onPause");
    }

    @Override public void onResume()
    {
        super.onResume();
        OmcLog.debug(getClass(), "onResume","onResume");
    }

    public void onStartButtonClicked(View view) {
        // The button text serves as state: the finish label closes the screen, the countdown_start
        // label starts sampling, and any other text, such as the countdown label, is ignored.
        if(connectButton.getText().toString().equals(getResources().getString(R.string.finish))) {
            finish();
        } else if (connectButton.getText().toString().equals(getResources().getString(R.string.countdown_start))){
            // Kick off the countdown; registration happens when it finishes.
            startCountdown();
        }

    }

}
