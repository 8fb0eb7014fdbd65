package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGattCharacteristic;

interface CharacteristicListener {
    /**
     * Called once per characteristic operation; result carries the outcome.
     */
    void onCharacteristicResult(Peripheral peripheral, BluetoothGattCharacteristic characteristic, OperationResult result);
}
