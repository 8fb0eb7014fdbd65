/*
 * Handles broadcasts from a BLE scan registered with a PendingIntent. When the intent carries a
 * callback type, its scan results go to the BluetoothScanner that the subclass's getCallback
 * returns. If getCallback returns null, the scan tied to this receiver's PendingIntent is stopped.
 * Error codes are only logged, and any exception is caught and logged so onReceive does not throw.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Broadcast receiver used by the background scanning API to handle the event that
 * some BLE activity has occurred.
 */

abstract class BleScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug(getClass(),"onReceived", "Got a BLE advertisement from a receiver: " + this);
            Logger.debug(getClass(),"onReceived", intent);

            // -1 means the extra is absent. The callback-type and error-code extras are checked
            // independently, so one intent can go through both branches.
            int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
            if (callbackType != -1) {
                Logger.debug(getClass(),"onReceived", "Passive background scan callback type: " + callbackType);
                ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
                BluetoothScanner framework = getCallback(context);
                if (framework != null) {
                    framework.handleScanResults(scanResults);
                } else {
                    // With no consumer, stopping the scan keeps the system from delivering further
                    // results to this receiver.
                    cancelScan(context);
                }
            }

            int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
            if (errorCode != -1) {
                Logger.debug(getClass(),"onReceived", "Passive background scan error: " + errorCode);
            }
        } catch (Exception e) {
            Logger.logException(DKPassiveScanReceiver.class, "onReceive", e);
        }
    }

    /**
     * Returns null when nothing should consume results, which makes onReceive cancel the scan.
     */
    protected abstract BluetoothScanner getCallback(Context context);

    private void cancelScan(Context context) {
        try {
            BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager != null) {
                BluetoothAdapter adapter = btManager.getAdapter();
                if (adapter != null) {
                    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        Logger.debug(getClass(),"cancelPendingIntentScan", "Cancelling pending intent scan");
                        // stopScan only matches if getScanPendingIntent builds a PendingIntent
                        // equal to the one the scan was started with for this receiver class.
                        scanner.stopScan(BluetoothScanner.getScanPendingIntent(context, getClass()));
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(BleScanReceiver.class, "cancelPendingIntentScan", e);
        }
    }
}
