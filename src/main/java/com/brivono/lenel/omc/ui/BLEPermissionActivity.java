/*
 * Requests BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT and BLUETOOTH_SCAN as soon as the activity is
 * created, using request code 60008 through a PermissionHelper. The system result comes back
 * through onRequestPermissionsResult and is handed to that helper. The helper then fires one of
 * its callbacks. Full grant opens MainActivity, and permanent denial closes the app's activities.
 * The inherited permissionRequestHandled flag is set while the request is outstanding and cleared
 * when the result arrives.
 */
package com.brivono.lenel.omc.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import utils.PermissionHelper;

public class BLEPermissionActivity extends BaseLocationActivity {
    private PermissionHelper permissionRequester;

    public void requestBlePermissions() {
        // The flag is raised before the helper is built and asked, so it is already set while the
        // system dialog is showing.
        permissionRequestHandled = true;
        permissionRequester = new PermissionHelper(this,
                new String[] {
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN},
                60008);
        permissionRequester.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(String[] missingPermissions) {
                // NO OP
            }

            @Override
            public void onAllPermissionsGranted() {
                // Only a full grant moves on. Partial grants and ordinary denials do nothing,
                // which leaves this screen waiting.
                launchMainActivity();
            }

            @Override
            public void onPermissionsDenied() {
                // NO OP
            }

            @Override
            public void onPermissionsPermanentlyDenied() {
                // A permanent denial cannot be answered by another request, so this screen and the
                // app's screens below it close.
                finishAffinity();
            }
        });
    }

    public void launchMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TASK combined with NEW_TASK starts MainActivity as the root of a fresh task and
        // removes the activities of the existing one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        // The extras that started this screen are forwarded to MainActivity. Without any, an empty
        // Bundle is attached instead.
        if (getIntent() != null && getIntent().getExtras() != null) {
            b = getIntent().getExtras();
        }
        i.putExtras(b);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiverEnabled = false;
        batteryCheckEnabled = false;
        autoRequestEnabled = false;
        requestBlePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive before requestBlePermissions has created the helper are ignored.
        // Otherwise the flag is cleared first and the helper decides which callback runs.
        if (permissionRequester != null) {
            permissionRequestHandled = false;
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
