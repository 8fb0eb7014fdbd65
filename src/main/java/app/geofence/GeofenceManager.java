/*
 * Registers, restores and removes circular geofences with Google Play services, and records a
 * geofence at the device's last known position. checkLastLocation reads the last location and
 * hands it to addGeofence, then saves it to OmcSettings, unless a saved entry lies within 1 km.
 * restoreGeofences registers the active pathway's geofence and every saved entry again. All
 * registrations share one broadcast PendingIntent, so removeAllGeofences drops everything added
 * through it, while removeGeofence drops a single request id. The static fields are shared by
 * every caller.
 */
package app.geofence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.geofence.GeofenceBroadcastReceiver;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.service.ForegroundService;

import app.database.RequestEntry;
import app.reader.ReaderInfo;
import logging2.OmcLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds only static members; being abstract, it cannot be instantiated itself.
 */
public abstract class GeofenceManager {

    private static FusedLocationProviderClient fusedLocationClient;
    /**
     * Counts null last-location results in a row. A real location resets it to 0, and the retry
     * stops once it passes 2: after the first null the calls raise it to 1, 2 and 3, and the next
     * null returns, so at most three retries follow.
     */
    static int retryCount = 0;

    /**
     * Builds a 250 m circle that fires on enter and exit and never expires. It registers the
     * circle only when both coordinates are present and both location permissions are granted;
     * otherwise it returns silently. Coordinates are parsed as decimal text, so non-numeric input
     * throws NumberFormatException.
     */
    public static void addGeofence(Context context, String requestId, @Nullable String latitude, @Nullable String longitude) {
        OmcLog.debug("GeofenceLog addGeofence called - geofenceId:- " + requestId + " lat:- " + latitude +" long:- " + longitude);

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        Geofence fg = null;

        // A missing coordinate leaves fg null, so the check below skips registration without an
        // error.
        if (latitude != null && longitude != null) {
            fg = new Geofence.Builder()
                    .setRequestId(requestId)
                    .setCircularRegion(Double.parseDouble(latitude), Double.parseDouble(longitude), 250f)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build();
        }


        if (fg != null && hasLocationPermission(context)) {

            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // Geofences that are already active when you add them
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);

            if (fg != null)
                builder.addGeofence(fg);

            // The mark is stored before the asynchronous add reports back; the completion listener
            // below only logs and does not undo it on failure.
            OmcSettings.markGeofenceInitialTrigger(requestId);

            // This is the same PendingIntent that removeAllGeofences passes, so that call can
            // remove this geofence later.
            geofencingClient.addGeofences(builder.build(),geofencePendingIntent(context)).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if(task.isSuccessful())
                    {
                        OmcLog.debug("GeofenceLog geofence with id "+ requestId + " added successfully" );
                    }
                    else
                    {
                        OmcLog.debug("GeofenceLog geofence with id "+ requestId + " not added successfully" );
                    }
                }
            });

        }

    }

    /**
     * Both fine and coarse location must be granted; if either is missing, the result is false.
     */
    public static boolean hasLocationPermission(Context context) {
        int fineLocationState = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationState = ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLocationState == PackageManager.PERMISSION_GRANTED && coarseLocationState == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Copies the saved entries into a new list, which is empty when OmcSettings returns null or an
     * empty set. The order follows HashSet iteration, so it is unspecified.
     */
    public static ArrayList getSavedLocations() {
        ArrayList<ReaderInfo> savedLocations = new ArrayList<>();

        HashSet<ReaderInfo> geofences = OmcSettings.getFgGeofences();

        if (geofences != null && !geofences.isEmpty()){
            for (Object object : geofences) {
                savedLocations.add((ReaderInfo) object);
            }
        }

        return savedLocations;
    }

    /**
     * The same request code 0 and target component make every call resolve to one PendingIntent.
     * FLAG_MUTABLE states mutability, which Android 12 and later require; Play services fills in the event.
     */
    private static PendingIntent geofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @SuppressLint("MissingPermission")
    public static void checkLastLocation(Activity context) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        if (hasLocationPermission(context)) {

            // Because the listener is scoped to the activity, Play services drops it when the
            // activity stops.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(context, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(@Nullable Location location) {
                            // The last known location can be null; retry a few times in that case.
                            if (location != null) {
                                retryCount = 0;
                                HashSet foregroundSet = OmcSettings.getFgGeofences();
                                // Latitude goes into subtitle, longitude into detail and the
                                // current millisecond time into extra. That time also becomes the
                                // geofence request id; restoreGeofences reads the same fields.
                                ReaderInfo reader = new ReaderInfo();
                                reader.subtitle = String.valueOf(location.getLatitude());
                                reader.detail = String.valueOf(location.getLongitude());
                                reader.extra = Long.toString(System.currentTimeMillis());
                                boolean addGeofence = true;

                                // With no saved entries, the first location found is always
                                // registered and saved.
                                if (foregroundSet == null || foregroundSet.size() == 0) {
                                    addGeofence(CredentialSyncManager.getApplicationContext(), reader.extra, reader.subtitle, reader.detail);
                                    OmcSettings.addFgGeofence(reader);
                                } else {
                                    /* Skip adding if a saved geofence lies within 1 km */
                                    Iterator iterator = foregroundSet.iterator();

                                    while (iterator.hasNext()) {

                                        ReaderInfo savedReader = (ReaderInfo) iterator.next();
                                        // A null or empty coordinate string leaves that coordinate
                                        // at Location's default of 0.
                                        Location savedLat = new Location("");
                                        if (savedReader.subtitle != null && savedReader.subtitle.length() > 0)
                                            savedLat.setLatitude(Double.parseDouble(savedReader.subtitle));
                                        if (savedReader.detail != null && savedReader.detail.length() > 0)
                                            savedLat.setLongitude(Double.parseDouble(savedReader.detail));
                                        float distance = savedLat.distanceTo(location);
                                        // Distance in metres is converted to km; for example 850 m
                                        // gives 0.85, which is under 1.0, so no geofence is added.
                                        // A single saved entry that close is enough to block it.
                                        float kilometers = (distance / 1000);
                                        if (kilometers < 1.0)
                                            addGeofence = false;
                                    }

                                    if (addGeofence) {
                                        addGeofence(CredentialSyncManager.getApplicationContext(), reader.extra, reader.subtitle, reader.detail);
                                        OmcSettings.addFgGeofence(reader);
                                    }
                                }
                            } else {
                                if (retryCount > 2)
                                    return;
                                retryCount += 1;
                                // Each retry fetches a new client and checks permission again
                                // before the next read.
                                checkLastLocation(context);
                            }
                        }
                    });
        }

    }

    /**
     * The location check finishes asynchronously, so its geofence may be added after
     * restartIfNeeded has already returned.
     */
    public static void startTracking(Activity context) {
        checkLastLocation(context);
        ForegroundService.restartIfNeeded(context);
    }

    /**
     * Checks the same two sources that restoreGeofences registers from: the active pathway's
     * callback and the saved set.
     */
    public static boolean hasActiveGeofences() {
        RequestEntry requestEntry = PathwayManager.getInstance().getActivePathway();
        if (requestEntry != null && requestEntry.callback != null) {
            return true;}
        HashSet<ReaderInfo> foregroundSet = OmcSettings.getFgGeofences();
        return (foregroundSet != null && !foregroundSet.isEmpty());
    }

    @SuppressLint("MissingPermission")
    public static void restoreGeofences(Context context) {

        // The pathway geofence uses sessionToken as its request id and the passed context. Saved
        // entries use their extra timestamp and the application context. A geofence added with an
        // existing request id replaces the earlier one rather than adding a copy.
        RequestEntry requestEntry = PathwayManager.getInstance().getActivePathway();

        if(requestEntry != null && requestEntry.callback != null)
        {
            ReaderInfo info = requestEntry.callback;
            addGeofence(context, requestEntry.sessionToken, info.subtitle, info.detail);

        }

        HashSet foregroundSet = OmcSettings.getFgGeofences();

        if (foregroundSet != null) {
            Iterator iterator = foregroundSet.iterator();

            while (iterator.hasNext()) {
                ReaderInfo reader = (ReaderInfo) iterator.next();
                addGeofence(CredentialSyncManager.getApplicationContext(), reader.extra, reader.subtitle, reader.detail);
            }
        }
    }

    /**
     * Trigger timestamps are cleared first. Saved entries in OmcSettings are left alone, so a
     * later restoreGeofences registers them again.
     */
    public static void removeAllGeofences(Context context) {

        OmcSettings.clearGeofenceTriggerTimestamps();

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        geofencingClient.removeGeofences(geofencePendingIntent(context)).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if(task.isSuccessful())
                {
                    OmcLog.debug("GeofenceLog Success :- all geofences removed from intent");
                }
                else
                {
                    OmcLog.debug("GeofenceLog Failure :- all geofences not removed from intent");
                }
            }
        });
    }

    public static void removeGeofence(Context context,String geofenceId) {

        // The pathway is cleared whatever geofenceId is passed; only the initial-trigger mark is
        // tied to that id.
        OmcSettings.clearGeofencePathway();
        OmcSettings.clearGeofenceInitialTrigger(geofenceId);

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        ArrayList arrayList = new ArrayList();
        arrayList.add(geofenceId);

        // Removal by id touches only this request id. The other geofences on the shared
        // PendingIntent stay registered.
        geofencingClient.removeGeofences(arrayList).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if(task.isSuccessful())
                {
                    OmcLog.debug("GeofenceLog geofence with id "+ geofenceId + " removed" );
                }
                else
                {
                    OmcLog.debug("GeofenceLog geofence with id "+ geofenceId + " not removed" );
                }
            }
        });
    }
}
