/*
 * Listens for location-provider changes. When location is enabled again, it registers the stored
 * geofences again through GeofenceManager.restoreGeofences.
 */
package app.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.brivono.lenel.omc.ui.BaseLocationActivity;

import logging2.OmcLog;

public class ProviderChangeReceiver extends BroadcastReceiver {

    private final String TAG = ProviderChangeReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        OmcLog.debug(getClass(),"onReceive", "onReceive");
        // A broadcast without an intent or an action is ignored.
        if (intent == null || intent.getAction() == null) return;
        OmcLog.debug(getClass(),"onReceive", "ntent != null && intent.getAction() != null");
        if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            // Only the switch to enabled triggers a restore; turning location off does nothing
            // here.
            if(BaseLocationActivity.isLocationEnabled(context))
            {
                OmcLog.error(ProviderChangeReceiver.class, "onReceive", "PROVIDERS_CHANGED");

                GeofenceManager.restoreGeofences(context);
            }


        }
    }
}
