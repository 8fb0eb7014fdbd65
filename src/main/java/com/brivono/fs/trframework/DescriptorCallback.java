/*
 * Reports the outcome of an operation on one Bluetooth GATT descriptor of a peripheral.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGattDescriptor;

interface DescriptorCallback
{
    void onResult(Peripheral p,
                  BluetoothGattDescriptor desc,
                  OperationResult result);
}
