/*
 * Default BleScanCallback that wraps each discovered device, its signal strength and its raw
 * advertisement bytes in a new AdvertisementFrame, with no filtering.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;

class DefaultMessageFactory implements BleScanCallback {

    @Override
    public AdvertisementFrame onDeviceFound(BluetoothDevice device, int rssi, byte[] advertisementData) {
       return new AdvertisementFrame(device, rssi, advertisementData);
    }

}
