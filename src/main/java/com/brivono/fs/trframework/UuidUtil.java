package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.Locale;
import java.util.UUID;

/**
 * Bluetooth helpers: 16-bit UUIDs in the Bluetooth base UUID, the adapter state, and the connect
 * and disconnect entry points of a Peripheral.
 */
abstract class UuidUtil {

    private static final String BASE_UUID_FORMAT = "0000%s-0000-1000-8000-00805F9B34FB";

    /**
     * Expands a 16-bit UUID given in hex ("2902") into the Bluetooth base UUID.
     */
    static UUID fromShortUuid(String shortUuid) {
        String value = shortUuid.trim().toUpperCase(Locale.US);
        while (value.length() < 4) {
            value = "0" + value;
        }
        return UUID.fromString(String.format(Locale.US, BASE_UUID_FORMAT, value));
    }

    static BluetoothAdapter getAdapter(Context context) {
        BluetoothAdapter adapter = null;
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                adapter = manager.getAdapter();
            }
        }
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter;
    }

    /**
     * The adapter state (BluetoothAdapter.STATE_*), or null without an adapter.
     */
    static Integer getBluetoothState(Context context) {
        try {
            BluetoothAdapter adapter = getAdapter(context);
            if (adapter != null) {
                return adapter.getState();
            }
        } catch (Exception e) {
            Logger.logException(UuidUtil.class, "getBluetoothState", e);
        }
        return null;
    }

    /**
     * Opens a GATT connection to the peripheral. The callback's onRequest reports the connection,
     * onResponse a failed connect or a later disconnect.
     */
    static void connect(Context context, Peripheral peripheral, boolean autoConnect, long bleTimeout, long connectTimeout, ExchangeCallback callback) {
        peripheral.connect(context, autoConnect, bleTimeout, connectTimeout, callback);
    }

    static void disconnect(Peripheral peripheral) {
        if (peripheral != null) {
            peripheral.disconnect();
        }
    }
}
