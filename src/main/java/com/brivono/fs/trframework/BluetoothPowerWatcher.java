/*
 * Listens for Bluetooth adapter state changes through a BluetoothStateReceiver it registers with
 * at construction. It acts only when the adapter reaches on or off while the matching waiting
 * state is set, then calls the power-on or power-off handler with signalIfStopped true. It starts
 * in Idle.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

class BluetoothPowerWatcher implements BluetoothStateReceiver.BluetoothStateListener {
    private PowerState state;
    private BluetoothAdapter bluetoothAdapter;
    private Context appContext;

    public BluetoothPowerWatcher(Context context, BluetoothStateReceiver receiver) {
        this.appContext = context.getApplicationContext();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        receiver.addListener(this);

        this.state = PowerState.Idle;
    }

    private void onPowerOn(boolean signalIfStopped) {

    }

    private void onPowerOff(boolean signalIfStopped) {

    }

    @Override
    public void onStateChanged(Integer newState) {
        // A null state is ignored; comparing it with the int constants would otherwise unbox null
        // and throw.
        if (newState == null)
            return;

        if (BluetoothAdapter.STATE_OFF == newState &&
                this.state == PowerState.WaitingForPowerOff) {
            this.onPowerOff(true);
        } else if (BluetoothAdapter.STATE_ON == newState &&
                this.state == PowerState.WaitingForPowerOn) {
            this.onPowerOn(true);
        }
    }

    /**
     * Tracks which adapter transition, if any, the watcher is waiting for.
     */
    private enum PowerState {
        Idle,
        WaitingForPowerOn,
        WaitingForPowerOff
    }
}
