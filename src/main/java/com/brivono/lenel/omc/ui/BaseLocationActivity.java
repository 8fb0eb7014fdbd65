/*
 * Base activity that walks the user to working location access: it asks for coarse and fine
 * location, then background location, then asks Google Play services to turn device location on,
 * and finally runs one stored AsyncCallback. withLocationAccess stores that callback in
 * pendingCallback. The permission callback, the settings result callback, onActivityResult and the
 * providers-changed receiver end the flow by running and clearing it. A persistent snackbar, shown
 * while permissions or location are missing, lets the user restart the flow. The lifecycle methods
 * also gate onboarding, register the receiver and ask for a battery optimization exemption, and
 * they skip most of this work on a device that DeviceSecurity reports as compromised.
 */
package com.brivono.lenel.omc.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.UALFrameworkManager;

import device.AsyncCallback;
import device.ConnectionListener;
import device.DeviceSecurity;
import logging2.OmcLog;

import utils.CrashHandler;
import utils.PermissionHelper;

public abstract class BaseLocationActivity extends RestartingActivity {
    protected String className;
    private Snackbar snackbar;
    /**
     * Callback waiting for the location flow to end. withLocationAccess sets it, and the first
     * runPendingCallback clears it, so later flow endings find nothing to run.
     */
    private AsyncCallback pendingCallback;
    /**
     * Notified from the providers-changed receiver when location turns on, but only while it is
     * non-null.
     */
    private OnLocationFlowDoneListener locationChangeListener;
    /**
     * Helper from the latest requestLocationPermissions call; onRequestPermissionsResult forwards
     * permission results to it.
     */
    private PermissionHelper locationPermissionRequest;
    /**
     * Request code for the location settings resolution dialog, matched in onActivityResult.
     */
    int locationRequestCode = 8522;
    /**
     * When true, onStart may register the providers-changed receiver and onStop tries to
     * unregister it; onCreate resets it to true.
     */
    public boolean receiverEnabled = true;
    /**
     * Subclasses can clear this to stop onStart from asking for the battery optimization
     * exemption.
     */
    protected boolean batteryCheckEnabled = true;
    protected boolean autoRequestEnabled = true;
    public interface OnLocationFlowDoneListener {
        void onFlowDone();
    }

    /**
     * Handles the Play services answer to requestLocationSettings. SUCCESS and
     * SETTINGS_CHANGE_UNAVAILABLE end the flow at once. RESOLUTION_REQUIRED shows the system
     * dialog instead, and its outcome arrives later in onActivityResult. Any other status code
     * leaves pendingCallback stored.
     */
    private ResultCallback<LocationSettingsResult> locationSettingsCallback = new ResultCallback<LocationSettingsResult>() {

        @Override
        public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
            Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // location is already on, we are done
                    OmcLog.debug("Location already Enabled");
                    onLocationFlowAborted(BaseLocationActivity.this);
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // The dialog's result returns to onActivityResult under
                        // locationRequestCode, and that method runs the pending callback.
                        status.startResolutionForResult(
                                BaseLocationActivity.this,
                                locationRequestCode);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        // If the dialog cannot be launched, the flow ends here so the caller still
                        // gets its callback.
                        onLocationFlowAborted(BaseLocationActivity.this);
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    OmcLog.debug("Location SETTINGS_CHANGE_UNAVAILABLE");
                    onLocationFlowAborted(BaseLocationActivity.this);
                    break;
            }
        }
    };


    /**
     * Listens for location provider changes while the activity is started. It updates the snackbar
     * and, once location is on, ends the flow and notifies the listener.
     */
    private BroadcastReceiver providersChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshLocationState();

                if (isLocationEnabled(BaseLocationActivity.this)) {
                    // runPendingCallback clears pendingCallback, so the same callback runs once.
                    runPendingCallback();
                    if (locationChangeListener != null) {
                        locationChangeListener.onFlowDone();
                    }
                }

            }
        }
    };

    /**
     * Setting this to true stops onRequestPermissionsResult from forwarding results to
     * locationPermissionRequest.
     */
    public boolean permissionRequestHandled = false;

    /**
     * PermissionCallback implementation for basic location permissions
     */
    private final PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        // Partial grant: only the snackbar is refreshed, and pendingCallback stays stored.
        @Override
        public void onPermissionsGranted(String[] permissions) {
            OmcLog.debug("on Location IndividualPermissionGranted");
            // Individual permissions granted, but not all required
            refreshLocationState();
        }

        // Foreground location is granted here. The method flags background services in
        // OmcSettings. If background location is already held, it goes on to the settings check;
        // otherwise it requests background location, passing this same callback.
        @Override
        public void onAllPermissionsGranted() {
            OmcLog.debug("on Location PermissionGranted");
            // All basic permissions granted, get api access
            onLocationPermissionGranted(BaseLocationActivity.this);
            String[] backgroundPermission = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            // 183183 is the same request code that requestLocationPermissions uses.
            PermissionHelper permissionHelper = new PermissionHelper(
                    BaseLocationActivity.this,
                    backgroundPermission,
                    183183);
            if (permissionHelper.hasPermissions(backgroundPermission)) {
                onBackgroundPermissionGranted(BaseLocationActivity.this);
            } else {
                permissionHelper.requestPermissions(getPermissionCallback(BaseLocationActivity.this));
            }
        }

        // Denial ends the flow by running pendingCallback, then refreshes the snackbar.
        @Override
        public void onPermissionsDenied() {
            OmcLog.debug("on Location PermissionDenied");
            onLocationFlowAborted(BaseLocationActivity.this);
            refreshLocationState();
        }

        // Permanent denial only refreshes the snackbar; pendingCallback stays stored.
        @Override
        public void onPermissionsPermanentlyDenied() {
            OmcLog.debug("on Location PermissionDeniedBySystem");
            refreshLocationState();
        }
    };
    /**
     * Makes sure the Google API client is connected before the settings check. When a connection
     * is needed, a successful connect goes on to requestLocationSettings through
     * onLocationSettingsSatisfied, and a failed one ends the flow.
     */
    private void ensureLocationSettings() {
        if (!getOmcApplication().isGoogleApiConnected()) {
            getOmcApplication().connectGoogleApi(new ConnectionListener() {
                @Override
                public void onConnectionChanged(boolean result) {
                    if (result) {
                        onLocationSettingsSatisfied(BaseLocationActivity.this);
                    } else {
                        onLocationFlowAborted(BaseLocationActivity.this);
                    }
                }
            });
        } else {
            requestLocationSettings();
        }
    }
    /**
     * Decides whether onboarding is due and records version 123 as a side effect, so a second call
     * in the same state returns false. Stored 0: it saves 123 and returns true only if the welcome
     * service setting is on. Stored 100: it saves 123 and returns true. Stored 123 or higher: it
     * returns false.
     */
    private boolean shouldShowOnBoarding() {

        // 123 is the current onboarding version; older stored versions see onboarding again
        if (OmcSettings.getAppVersion() == 0) {
            OmcSettings.setAppVersion(123);

            if (OmcSettings.isOnboardWelcomeServiceEnabled()) {
                return true;
            }
        } else if (OmcSettings.getAppVersion() < 123) {
            OmcSettings.setAppVersion(123);

            return true;
        }
        return false;
    }
    /**
     * Builds the indefinite missing-permissions snackbar without showing it; refreshLocationState
     * shows or dismisses it later. Its action restarts withLocationAccess and refreshes the
     * snackbar when that flow ends.
     */
    private void showPermissionSnackbar() {
        snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.notifications_missing_permissions), Snackbar.LENGTH_SHORT);
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(getResources().getString(R.string.snackbar_fix), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withLocationAccess(new AsyncCallback() {
                    @Override
                    public void onComplete() {
                        refreshLocationState();
                    }
                });
            }
        });
        View snackbarView = snackbar.getView();
        snackbarView.setPadding(8, 8, 8, 8);

        // The action and text views are found by the snackbar's own view ids so they can be
        // restyled.
        TextView actionButton = (TextView) snackbarView.findViewById(R.id.snackbar_action);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        actionButton.setTextColor(getColor(R.color.warningColor));

    }

    /**
     * Reads the system location mode. A missing setting leaves mode at 0, which gives false; any
     * nonzero mode counts as enabled.
     */
    public static boolean isLocationEnabled(Context context){

        //number 0: off

        int mode = 0;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException error) {
        }
        return (mode != 0);

    }
    /**
     * Asks Play services whether the current settings satisfy a balanced-power location request;
     * the answer arrives in locationSettingsCallback.
     */
    private void requestLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(getOmcApplication().getGoogleApiClient(), builder.build()).setResultCallback(locationSettingsCallback);
    }
    /**
     * Static bridges that take the activity explicitly; the inner callbacks call them to reach
     * private state and steps.
     */
    static AsyncCallback getPendingCallback(BaseLocationActivity baseLocationActivity) {
        return baseLocationActivity.pendingCallback;
    }

    static OnLocationFlowDoneListener getLocationChangeListener(BaseLocationActivity baseLocationActivity) {
        return baseLocationActivity.locationChangeListener;
    }

    static PermissionHelper.PermissionCallback getPermissionCallback(BaseLocationActivity baseLocationActivity) {
        return baseLocationActivity.permissionCallback;
    }

    /**
     * Background location is granted, so the flow goes on to the device location setting check.
     */
    static void onBackgroundPermissionGranted(BaseLocationActivity baseLocationActivity) {
        baseLocationActivity.ensureLocationSettings();
    }
    /**
     * Foreground location is granted: geofence wakeup and background services are recorded as
     * needed in OmcSettings.
     */
    static void onLocationPermissionGranted(BaseLocationActivity baseLocationActivity) {
        baseLocationActivity.markLocationPermissionsAccepted();
    }

    /**
     * Called after a successful Google API connection; it runs the settings check.
     */
    static void onLocationSettingsSatisfied(BaseLocationActivity baseLocationActivity) {
        baseLocationActivity.requestLocationSettings();
    }
    /**
     * The callbacks' flow endings go through here to run the pending callback.
     */
    static void onLocationFlowAborted(BaseLocationActivity baseLocationActivity) {
        baseLocationActivity.runPendingCallback();
    }
    private void markLocationPermissionsAccepted() {
        OmcSettings.setGeofenceWakeupNeeded(true);
        OmcSettings.setBackgroundServices(true);
    }

    /**
     * The field is cleared after the run, so a callback is not run again by a later ending of the
     * same flow.
     */
    private void runPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.onComplete();
            pendingCallback = null;
        }
    }
    /**
     * Starts the coarse and fine location request and keeps the helper, so
     * onRequestPermissionsResult can forward results to it.
     */
    public void requestLocationPermissions() {
        String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        locationPermissionRequest = new PermissionHelper(this, permissions, 183183);
        locationPermissionRequest.requestPermissions(permissionCallback);
    }
    /**
     * Entry point of the flow. It stores callback and runs it at once when permissions and
     * location are both on. Otherwise permissions come first: the location setting is checked only
     * when all three location permissions are already held, and the callback runs when the flow
     * ends. A later call replaces a callback that is still pending.
     */
    public void withLocationAccess(AsyncCallback callback) {
        pendingCallback = callback;
        if (isLocationEnabled(this) && hasLocationPermissions()) {
            runPendingCallback();
            return;
        }
        if (!hasLocationPermissions()) {
            requestLocationPermissions();
            return;
        }

        if (!isLocationEnabled(this)) {
            ensureLocationSettings();
        }
    }

    /**
     * Example: versionName 2.1 and versionCode 45 give "2.1 (45)". Any exception gives "unknown".
     */
    protected final String getVersionLabel() {
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName + " (" + packageInfo.versionCode + ")";

        } catch (Exception e) {
            return "unknown";
        }
    }

    public OMCApplication getOmcApplication() {
        return (OMCApplication) getApplication();
    }
    /**
     * Dismisses the snackbar once location permissions and the location setting are both in place.
     * Otherwise it calls hideSnackbar, which shows it. It does nothing when the snackbar was never
     * built.
     */
    protected void refreshLocationState() {
        if (hasLocationPermissions() && isLocationEnabled(this)) {
            dismissSnackbar();

        } else {
            hideSnackbar();
        }
    }
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
    public boolean isBluetoothPermissionGranted() {
        try {
            return checkBluetoothPermissions();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From Android 12 only the scan, connect and advertise results decide the outcome; earlier
     * versions use the legacy Bluetooth permissions. Any exception yields false.
     */
    public boolean checkBluetoothPermissions() {
        boolean granted = false;
        try {
            int bluetoothAdmin = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
            int bluetooth = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return bluetoothAdmin == PackageManager.PERMISSION_GRANTED &&
                        bluetooth == PackageManager.PERMISSION_GRANTED;
            }
            int bluetoothScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            int bluetoothConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
            int bluetoothAdvertise = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE);

            granted = bluetoothScan == PackageManager.PERMISSION_GRANTED &&
                    bluetoothConnect == PackageManager.PERMISSION_GRANTED &&
                    bluetoothAdvertise == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
        }
        return granted;
    }

    /**
     * True only when fine, coarse and background location are all granted; any exception gives
     * false. withLocationAccess uses this check, so missing background location alone restarts the
     * permission request.
     */
    public boolean hasLocationPermissions() {
        try {
            int fineAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int bgAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            return fineAccess == PackageManager.PERMISSION_GRANTED
                    && coarseAccess == PackageManager.PERMISSION_GRANTED
                    && bgAccess == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Looks only at the active network. A missing connectivity service or no active network counts
     * as disconnected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkConnected = activeNetworkInfo != null &&
                    activeNetworkInfo.isConnected();
        }
        return networkConnected;
    }
    /**
     * Notification permission is a runtime permission only from Android 13, so earlier versions
     * report true.
     */
    public boolean hasNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                int notificationAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
                return notificationAccess == PackageManager.PERMISSION_GRANTED;
            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }
    public void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Passes on this activity's extras. Only when there are none does it add
     * BUNDLE_LAUNCH_AUTHORIZATION_ACTIVITY set to true. The current activity stays open.
     */
    public void openEulaActivity() {
        Intent intent = new Intent(this, EulaActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
            extras.putBoolean("BUNDLE_LAUNCH_AUTHORIZATION_ACTIVITY", true);
        }
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Follows the same extras rule as openEulaActivity.
     */
    public void openDataPrivacyActivity() {
        Intent intent = new Intent(this, DataPrivacyActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
            extras.putBoolean("BUNDLE_LAUNCH_AUTHORIZATION_ACTIVITY", true);
        }
        intent.putExtras(extras);
        startActivity(intent);
    }
    /**
     * Opens the system prompt only when the app is not already exempt, so repeated onStart calls
     * do nothing once the exemption is granted. This class does not handle the result under
     * request code 171. Failures are printed and otherwise ignored.
     */
    protected void requestBatteryOptimizationExemption() {
        try {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent, 171);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the snackbar when one exists; refreshLocationState calls it while access is missing.
     */
    protected void hideSnackbar() {
        if (snackbar != null) {
            snackbar.show();
        }
    }
    /**
     * Logs the label with the concrete class and className. className is null when onCreate
     * returned early.
     */
    protected void logLifecycleEvent(String label) {
        OmcLog.debug(this.getClass(), label, className);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == locationRequestCode) {
            if (resultCode == RESULT_OK) {
                OmcLog.debug("Location Enabled");
            } else {
                OmcLog.debug("Location Not Enabled");
            }
            runPendingCallback();
        }
    }

    /**
     * Used as a layout click handler; it plays a slide-right transition after going back.
     */
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceSecurity.isCompromised()) {
            dismissSnackbar();
            return;
        }
        if (shouldShowOnBoarding() && TextUtils.isEmpty(OmcSettings.getCumulusCoreUrl())) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
            return;
        }
        receiverEnabled = true;
        className = getClass().getName();
        // The snackbar is built only when the welcome service setting is on; otherwise
        // refreshLocationState has nothing to show.
        if (receiverEnabled && OmcSettings.isOnboardWelcomeServiceEnabled()) {
            showPermissionSnackbar();
        }
        new CrashHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logLifecycleEvent("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logLifecycleEvent("onPause");
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationPermissionRequest != null && !permissionRequestHandled) {
            locationPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logLifecycleEvent("onRestart");
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceSecurity.isCompromised()) {
            dismissSnackbar();
            return;
        }
        logLifecycleEvent("onResume");
        UALFrameworkManager.INSTANCE.showBiometrics();
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (DeviceSecurity.isCompromised()) {
            dismissSnackbar();
            return;
        }
        if (receiverEnabled && OmcSettings.isOnboardWelcomeServiceEnabled()) {
            refreshLocationState();
            registerReceiver(providersChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), "com.brivono.lenel.bluediamond.AUTHORIZE_BROADCAST_RECEIVERS", null);
        }
        logLifecycleEvent("onStart");
        if (batteryCheckEnabled) {
            requestBatteryOptimizationExemption();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logLifecycleEvent("onStop");
        if (receiverEnabled) {
            try {
                unregisterReceiver(providersChangedReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }
}
