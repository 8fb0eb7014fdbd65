/*
 * Reacts to geofence transition broadcasts from Google Play services location. Each triggering
 * geofence's request id is looked up in PathwayManager, and the event's transition type decides
 * whether the inside-geofence flag is cleared or a pathway is started.
 */
package com.brivono.lenel.omc.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.database.RequestEntry;
import app.notification.NotificationHelper;

/**
 * Receiver for geofence broadcasts: entering a pathway's geofence (request id = its session token)
 * starts that pathway, as ForegroundService.notifyPathwayEntered does; leaving it clears the mark.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    public GeofenceBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // A missing event, or one carrying an error, is dropped before any setting changes.
        if (event == null || event.hasError()) return;
        for (Geofence geofence : event.getTriggeringGeofences()) {
            RequestEntry pathway = PathwayManager.getInstance().getPathwayById(geofence.getRequestId());
            // Geofences that match no stored pathway, or whose pathway has no callback, are
            // ignored.
            if (pathway == null || pathway.callback == null) continue;
            // Exit clears the inside flag. Entry is acted on only when OmcSettings reports no
            // pathway in progress, and the started mark is set before startPathway runs. Any other
            // transition type does nothing.
            if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
                OmcSettings.setInsideGeofence(false);
            } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER && !OmcSettings.isPathwayInProgress()) {
                OmcSettings.setInsideGeofence(true);
                NotificationHelper.getInstance(context).postGeofenceNotification(context, pathway.name);
                OmcSettings.markGeofencePathwayStarted();
                PathwayManager.getInstance().startPathway(pathway, context, false);
            }
        }
    }
}
