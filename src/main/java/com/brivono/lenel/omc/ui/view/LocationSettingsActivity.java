/*
 * Controls location-based features through one master switch and two checkboxes, geofence wakeup
 * and background services, whose states live in OmcSettings and decide whether ForegroundService
 * should run. Turning the switch on sets both options, turning it off clears both and stops the
 * service, and unchecking the last checked box turns the switch off. Every programmatic setChecked
 * is wrapped in detaching and reattaching that control's listener, so syncing the UI does not
 * re-enter the handlers. Coarse and fine location are requested first, background location only
 * after both are held, and a denial switches everything off.
 */
package com.brivono.lenel.omc.ui.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.service.ForegroundService;
import com.brivono.lenel.omc.ui.BaseLocationActivity;
import logging2.OmcLog;
import utils.PermissionHelper;

public class LocationSettingsActivity extends BaseLocationActivity {


    private LinearLayout detailsContainer, optionsContainer;
    private CheckBox secondaryCheckBox,backgroundServicesBox;
    private SwitchCompat locationSwitch;

    private PermissionHelper permissionHelper;
    /**
     * Built in the constructor. After coarse and fine location are granted, it asks for background
     * location through a second helper and reuses itself as that request's callback.
     */
    private final PermissionHelper.PermissionCallback permissionCallback3;
    /**
     * The same request code is shared by the foreground permission helper and the background
     * permission helper.
     */
    private final int requestCode = 189183;


    private CompoundButton.OnCheckedChangeListener locationSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                enableLocation();
            } else {
                disableLocation();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener refreshListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            disableIfNoOptions();
        }
    };

    /**
     * Stores the geofence choice, then turns the master switch off if this left both boxes
     * unchecked.
     */
    private CompoundButton.OnCheckedChangeListener secondaryListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            OmcSettings.setGeofenceWakeupNeeded(isChecked);
            disableIfNoOptions();
        }
    };

    /**
     * Stores the choice. Unchecking also stops ForegroundService when it is running, marking it as
     * stopping before calling stopService.
     */
    private CompoundButton.OnCheckedChangeListener backgroundServicesListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            OmcLog.debug(getClass(), "EnableBackgroundServices", String.valueOf("status: " + isChecked));
            OmcSettings.setBackgroundServices(isChecked);
            if (!isChecked) {
                if (ForegroundService.isServiceRunning(LocationSettingsActivity.this)) {
                    ForegroundService.markStopping();
                    Intent serviceIntent = new Intent(LocationSettingsActivity.this, ForegroundService.class);
                    stopService(serviceIntent);
                }
            }
            disableIfNoOptions();
        }
    };

    public LocationSettingsActivity() {
        this.permissionCallback3 = new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(String[] permissions) {
                OmcLog.debug("onLocation IndividualPermissionGranted");
            }

            @Override
            public void onAllPermissionsGranted() {
                // Background location is asked for only after the foreground permissions are held,
                // and in a separate request.
                String[] permissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

                PermissionHelper permissionHelper =
                        new PermissionHelper(LocationSettingsActivity.this, permissions, requestCode);
                if (!permissionHelper.hasPermissions(permissions)) {
                    permissionHelper.requestPermissions(permissionCallback3);
                } else {
                    OmcLog.debug("on Location Permission Granted");
                }
            }

            @Override
            public void onPermissionsDenied() {
                OmcLog.debug("onLocation PermissionDenied");
                // A denied request resets the switch, both boxes and both stored options to off,
                // so the screen does not stay enabled without permission.
                disableLocation();
            }

            @Override
            public void onPermissionsPermanentlyDenied() {
                OmcLog.debug("onLocation PermissionDeniedBySystem");
                disableLocation();
            }
        };
    }

    /**
     * Turns everything off. Each control is unchecked with its listener detached so the handlers
     * do not run for changes made here, and the settings are then written directly.
     */
    private void disableLocation() {

        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(false);
        locationSwitch.setOnCheckedChangeListener(locationSwitchListener);
        detailsContainer.setVisibility(View.GONE);
        optionsContainer.setVisibility(View.GONE);

        secondaryCheckBox.setOnCheckedChangeListener(null);
        secondaryCheckBox.setChecked(false);
        secondaryCheckBox.setOnCheckedChangeListener(secondaryListener);

        backgroundServicesBox.setOnCheckedChangeListener(null);
        backgroundServicesBox.setChecked(false);
        backgroundServicesBox.setOnCheckedChangeListener(backgroundServicesListener);

        OmcSettings.setBackgroundServices(false);
        OmcSettings.setGeofenceWakeupNeeded(false);

        // Stopping matches the background services listener: it only happens when the service is
        // running, and markStopping is called before stopService.
        if (ForegroundService.isServiceRunning(LocationSettingsActivity.this)) {
            ForegroundService.markStopping();
            Intent serviceIntent = new Intent(LocationSettingsActivity.this, ForegroundService.class);
            stopService(serviceIntent);
        }
    }

    /**
     * Turns everything on by checking all three controls without firing their listeners and
     * setting both options true. It then restarts the service if needed and asks for location
     * permission when hasLocationPermissions reports it missing; a later denial runs
     * disableLocation.
     */
    private void enableLocation() {

        detailsContainer.setVisibility(View.VISIBLE);
        optionsContainer.setVisibility(View.VISIBLE);
        locationSwitch.setOnCheckedChangeListener(null);
        locationSwitch.setChecked(true);
        locationSwitch.setOnCheckedChangeListener(locationSwitchListener);

        secondaryCheckBox.setOnCheckedChangeListener(null);
        secondaryCheckBox.setChecked(true);
        secondaryCheckBox.setOnCheckedChangeListener(secondaryListener);

        backgroundServicesBox.setOnCheckedChangeListener(null);
        backgroundServicesBox.setChecked(true);
        backgroundServicesBox.setOnCheckedChangeListener(backgroundServicesListener);

        OmcSettings.setBackgroundServices(true);
        OmcSettings.setGeofenceWakeupNeeded(true);

        ForegroundService.restartIfNeeded(this);
        if (!hasLocationPermissions()) {
            requestLocationPermissions();
        }
    }

    /**
     * Keeps the master switch from staying on with no option selected. For example, unchecking
     * background services while geofence is already unchecked calls disableLocation, which hides
     * both containers.
     */
    private void disableIfNoOptions() {
        if (locationSwitch.isChecked() &&
                !secondaryCheckBox.isChecked() && !backgroundServicesBox.isChecked()) {
            disableLocation();
        }
    }

    private void refreshSwitches() {

        // The features count as enabled when either stored option is on. For example, background
        // services true and geofence false gives enabled.
        boolean disabled = !(OmcSettings.isBackgroundServices() || OmcSettings.isGeofenceWakeupNeeded());
        boolean enabled = !disabled;

        // When an option is on but permission is missing, enableLocation is used instead of
        // syncing, and it also sets both options true. In the example above, geofence becomes true
        // as well.
        if (enabled && !hasLocationPermissions()) {
            enableLocation();    // will ask for permissions
        } else {
            if (disabled) {
                detailsContainer.setVisibility(View.GONE);
                optionsContainer.setVisibility(View.GONE);
                if (ForegroundService.isServiceRunning(this)) {
                    ForegroundService.markStopping();
                    Intent serviceIntent = new Intent(this, ForegroundService.class);
                    stopService(serviceIntent);
                }
            } else {
                detailsContainer.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.VISIBLE);
                ForegroundService.restartIfNeeded(this);
            }

            // Syncs the three controls to the stored values with listeners detached, so reading
            // settings into the UI neither writes them back nor triggers disableIfNoOptions.
            locationSwitch.setOnCheckedChangeListener(null);
            locationSwitch.setChecked(enabled);
            locationSwitch.setOnCheckedChangeListener(locationSwitchListener);

            secondaryCheckBox.setOnCheckedChangeListener(null);
            secondaryCheckBox.setChecked(OmcSettings.isGeofenceWakeupNeeded());
            secondaryCheckBox.setOnCheckedChangeListener(secondaryListener);

            backgroundServicesBox.setOnCheckedChangeListener(null);
            backgroundServicesBox.setChecked(OmcSettings.isBackgroundServices());
            backgroundServicesBox.setOnCheckedChangeListener(backgroundServicesListener);

        }
    }

    /**
     * Requests coarse and fine location through the helper built in onCreate, so it depends on
     * onCreate having run first.
     */
    @Override
    public void requestLocationPermissions() {
        permissionHelper.requestPermissions(permissionCallback3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiverEnabled = false;

        String[] permissions = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // The helper is created here so it exists before any listener can call enableLocation and
        // request permissions.
        permissionHelper = new PermissionHelper(this, permissions, requestCode);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        // Set layout for the Activity
        setContentView(R.layout.activity_location_settings);

        // Set text label for the activity
        TextView label = findViewById(R.id.text_label);
        label.setText(R.string.tab_location);

        label.setText(R.string.tab_location);

        // Setup switch
        locationSwitch = (SwitchCompat) findViewById(R.id.switch_location);
        detailsContainer = (LinearLayout) findViewById(R.id.container_location);

        // Setup checkboxes
        optionsContainer = (LinearLayout) findViewById(R.id.container_options);
        backgroundServicesBox = (CheckBox) findViewById(R.id.box_backgroundServices);
        secondaryCheckBox = (CheckBox) findViewById(R.id.box_geofence);

        //Adding Listeners in
        secondaryCheckBox.setOnCheckedChangeListener(secondaryListener);
        // The listeners are attached only after every view is found, because each handler touches
        // several of them.
        backgroundServicesBox.setOnCheckedChangeListener(backgroundServicesListener);
        locationSwitch.setOnCheckedChangeListener(locationSwitchListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes each result on to the coarse and fine location helper built in onCreate.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on every return to the screen, after onCreate, so changes to the stored options or to
     * permissions made while away are reflected in the controls and the service.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refresh UI switches
        refreshSwitches();
    }
}
