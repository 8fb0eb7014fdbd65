package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;

/**
 * Callback interface to process and create Peripheral objects from scan results.
 */
interface BleScanCallback {
    /**
     * Process this device and create a Peripheral object using the provided scan result info.
     */
    Peripheral onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
