/*
 * Watches the system Bluetooth adapter state and fans each change out to listeners in this
 * process. The constructor registers the receiver at once on the application context. onReceive
 * reads the new and previous states from the intent extras, logs them as readable text through
 * stateToString, and passes the new state to each listener. addListener and notifyListeners lock
 * on the same instance.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

class BluetoothStateReceiver extends BroadcastReceiver {

    interface BluetoothStateListener{
        /**
         * newState is null when the broadcast carried no state extra.
         */
        void onStateChanged(Integer newState);
    }

    BluetoothStateReceiver(Context c){
        this.appContext = c.getApplicationContext();
        registerForEvent(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    /**
     * Formats a state as its number plus a label, for example "-1 (Unknown)" for a value outside
     * the four adapter states; null gives "null".
     */
    static String stateToString(Integer bluetoothState){
        String result;
        if(bluetoothState != null){
            final StringBuilder builder = new StringBuilder();
            builder.append(bluetoothState).append(" (");
            switch(bluetoothState){

                case BluetoothAdapter.STATE_OFF:
                    builder.append("Off");
                    break;

                case BluetoothAdapter.STATE_ON:
                    builder.append("On");
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    builder.append("TurningOff");
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    builder.append("TurningOn");
                    break;

                default:
                    builder.append("Unknown");
                    break;
            }
            builder.append(")");
            result = builder.toString();
        }
        else{
            result = "null";
        }
        return result;
    }

    private void registerForEvent(String event){
        try {
            // A registration failure is logged and ignored, so the object then exists without
            // receiving any broadcasts.
            appContext.registerReceiver(this, new IntentFilter(event));
        }
        catch(Exception e){
            Logger.logException(getClass(), "registerForEvent", e);
        }
    }

    /**
     * Runs on the same monitor as addListener, so the list cannot change during the loop. The try
     * surrounds the whole loop, so an exception from one listener skips all the listeners after
     * it.
     */
    private synchronized void notifyListeners(Integer newState){

        try {
            for (BluetoothStateListener btsl : (ArrayList<BluetoothStateListener>) this.listeners) {
                btsl.onStateChanged(newState);
            }
        }
        catch (Exception e){
            Logger.logException(getClass(), "notifyListener", e);
        }
    }

    synchronized void addListener(BluetoothStateListener btsl){
        listeners.add(btsl);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The action test ignores case, and other actions are ignored without logging.
        if(BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(action)) {
            final int previousState;
            if(intent.hasExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE)) {
                previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            }
            else{
                previousState = -1;
            }
            final int newState;
            if(intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
                newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            }
            else{
                newState = -1;
            }

            final String oldStateText = stateToString(previousState);
            final String newStateText = stateToString(newState);
            TRFramework.logFramework(
                    BluetoothStateReceiver.class,
                    "onReceive",
                    "Bluetooth state changed from " + oldStateText + " to " + newStateText
            );

            // A missing state extra reaches the listeners as null and not as -1.
            notifyListeners(newState != -1 ? newState : null);
        }
    }

    /**
     * Holds the application context obtained from the constructor argument; registration is made
     * on it.
     */
    private Context appContext;
    /**
     * Raw list that only addListener appends to; no method of this class removes entries.
     */
    private ArrayList listeners = new ArrayList();
}
