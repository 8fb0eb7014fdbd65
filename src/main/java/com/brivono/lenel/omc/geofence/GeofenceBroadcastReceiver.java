package com.brivono.lenel.omc.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for geofence broadcasts; onReceive takes no action on any intent it is given.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    public GeofenceBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
