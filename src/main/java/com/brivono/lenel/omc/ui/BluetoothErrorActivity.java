/*
 * Holds a blocking screen until Bluetooth is switched on. Back does nothing, and a button opens
 * the system Bluetooth settings. A receiver registered in onCreate and removed in onDestroy closes
 * the screen once the adapter reports it is on.
 */
package com.brivono.lenel.omc.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.brivono.lenel.omc.OMCApplication;

import logging2.OmcLog;
import utils.AppUtils;

public class BluetoothErrorActivity extends BaseLocationActivity  {

    /*
     * Callback for listening to the result of the BT state.
     */
    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra defaults to ERROR. That, and every state other than
                // STATE_ON, including turning on, leaves the screen open.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    dismissActivity();
                }
            }
        }
    };

    public void enableBluetoothSettings(View v) {
        AppUtils.openBluetoothSettings(BluetoothErrorActivity.this);
    }

    public void dismissActivity() {
        OmcLog.debug(getClass(), "dismissActivity", "dismissActivity");

        ((OMCApplication)getApplication()).resetBackgroundFlag();

        finish();

        // Called right after finish so these animations replace the default exit transition.
        overridePendingTransition(2130772002, 2130772000);
    }

    @Override
    public void onBackPressed() {
        // Android back button disabled.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        this.setContentView(2131558436);

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // With the permission argument, only broadcasters holding that permission reach this
        // receiver. The null handler runs onReceive on the main thread.
        registerReceiver(bluetoothStateReceiver, intentFilter, "com.brivono.lenel.bluediamond.AUTHORIZE_BROADCAST_RECEIVERS", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        OmcLog.debug(getClass(), "onDestroy", "onDestroy");

        // Pairs with the registration in onCreate.
        unregisterReceiver(bluetoothStateReceiver);
    }
}
