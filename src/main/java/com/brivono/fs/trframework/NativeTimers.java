package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The phone's side of a tethered open: it advertises under a service UUID with a name (as that
 * service's data) so the device can find it again, and hosts a GATT service whose writable
 * characteristic receives the device's frames.
 */
class NativeTimers {

    private final Context context;
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback advertiseCallback;
    private BluetoothGattServer gattServer;

    NativeTimers(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts advertising serviceUuid with name as its service data. interval is the advertising
     * interval in units of 0.625 ms (160 gives 100 ms).
     */
    synchronized void scheduleTimer(UUID serviceUuid, String name, int interval) {
        stopAdvertising();
        BluetoothAdapter adapter = UuidUtil.getAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            Logger.error(NativeTimers.class, "scheduleTimer", "Bluetooth is not available");
            return;
        }
        try {
            advertiser = adapter.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                Logger.error(NativeTimers.class, "scheduleTimer", "Advertising is not supported");
                return;
            }
            int mode;
            if (interval <= 160) {
                mode = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;
            } else if (interval <= 400) {
                mode = AdvertiseSettings.ADVERTISE_MODE_BALANCED;
            } else {
                mode = AdvertiseSettings.ADVERTISE_MODE_LOW_POWER;
            }
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(mode)
                    .setConnectable(true)
                    .setTimeout(0)
                    .build();
            AdvertiseData data = new AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .addServiceUuid(new ParcelUuid(serviceUuid))
                    .addServiceData(new ParcelUuid(serviceUuid), name.getBytes(StandardCharsets.US_ASCII))
                    .build();
            advertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartFailure(int errorCode) {
                    Logger.error(NativeTimers.class, "scheduleTimer", "Advertising failed, error " + errorCode);
                }
            };
            advertiser.startAdvertising(settings, data, advertiseCallback);
        } catch (SecurityException e) {
            Logger.logException(NativeTimers.class, "scheduleTimer", e);
        }
    }

    /**
     * Hosts serviceUuid with a writable characteristicUuid; every value written to it is passed
     * to callback on the main thread.
     */
    synchronized void subscribe(UUID serviceUuid, UUID characteristicUuid, ByteArrayCallback callback) {
        closeServer();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            final BluetoothGattServer[] server = new BluetoothGattServer[1];
            server[0] = manager.openGattServer(context, new BluetoothGattServerCallback() {
                @Override
                public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                    try {
                        if (responseNeeded && server[0] != null) {
                            server[0].sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                        }
                    } catch (SecurityException e) {
                        Logger.logException(NativeTimers.class, "onCharacteristicWriteRequest", e);
                    }
                    if (characteristicUuid.equals(characteristic.getUuid()) && value != null) {
                        final byte[] copy = value.clone();
                        Sleeper.post(() -> callback.accept(copy));
                    }
                }
            });
            gattServer = server[0];
            if (gattServer == null) {
                return;
            }
            BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(characteristicUuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            gattServer.addService(service);
        } catch (SecurityException e) {
            Logger.logException(NativeTimers.class, "subscribe", e);
        }
    }

    /**
     * Stops advertising and closes the hosted service.
     */
    synchronized void cancelAll() {
        stopAdvertising();
        closeServer();
    }

    private void stopAdvertising() {
        if (advertiser != null && advertiseCallback != null) {
            try {
                advertiser.stopAdvertising(advertiseCallback);
            } catch (Exception e) {
                Logger.logException(NativeTimers.class, "stopAdvertising", e);
            }
        }
        advertiser = null;
        advertiseCallback = null;
    }

    private void closeServer() {
        if (gattServer != null) {
            try {
                gattServer.close();
            } catch (Exception e) {
                Logger.logException(NativeTimers.class, "closeServer", e);
            }
        }
        gattServer = null;
    }
}
