/*
 * Keeps a foreground service alive while door discovery runs, and watches the geofence pathway
 * with fused location updates. onCreate creates the notification channel, goes foreground and
 * obtains the location client. onStartCommand then either stops the service (when sent by the
 * notification's stop action) or re-enters the foreground, loads doors, restarts location updates
 * and registers the provider receiver. Each location result is classified by distance from the
 * pathway coordinates, which leads to starting a matching pathway on entry and stopping it on
 * exit. The static flags are shared with other code, and onDestroy restarts the service through
 * restartIfNeeded unless markStopping ran first.
 */
package com.brivono.lenel.omc.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import com.brivono.lenel.omc.ui.BaseLocationActivity;
import com.brivono.lenel.omc.ui.MainActivity;

import app.database.RequestEntry;
import app.geofence.GeofenceManager;
import app.geofence.ProviderChangeReceiver;
import app.notification.FavouriteReaderManager;
import app.notification.NotificationHelper;
import app.reader.ReaderInfo;
import logging2.OmcLog;
import utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class ForegroundService extends Service {
    public static long interval = 5 * 60;
    /**
     * Set by markStopping and cleared at the start of each onStartCommand; while true, onDestroy
     * skips restartIfNeeded.
     */
    private static boolean suppressRestart = false;
    /**
     * After a stop from the notification this ends true, because stopFromNotification sets it
     * after stopService has cleared it.
     */
    public static boolean stoppedByUser = false;
    /**
     * Set true by every onStartCommand that does not stop, and false by stopService; onDestroy
     * does not reset it.
     */
    public static boolean running = false;
    /**
     * Assigned in onStartCommand rather than onCreate, so getInstance returns null until the first
     * start command and again after a stop or destroy.
     */
    private static ForegroundService instance;
    /**
     * Static, so it outlives a recreated service within the process; non-null means the user was
     * last classified inside this geofence and exit is being checked for.
     */
    private static ReaderInfo currentGeofence;
    private NotificationManager notificationManager;
    private ProviderChangeReceiver receiver;
    private FusedLocationProviderClient locationClient;
    /**
     * Distance bands produced by classifyLocation: under 400 m, 400 to 800 m, 800 m or more, and
     * UNKNOWN for a distance of exactly 0.
     */
    private enum GeofenceState { INSIDE, OUTSIDE, INBETWEEN, UNKNOWN }

    /**
     * Registered on the main looper by startLocationUpdates, so results arrive on the main thread.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            OmcLog.debug(getClass(), "onLocationAvailability", "onLocationAvailability");
            super.onLocationAvailability(availability);
        }
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            OmcLog.debug(ForegroundService.class, "onLocationResult", "called");
            // Updates are removed when no geofence is active, but the current result is still
            // processed below.
            if (!GeofenceManager.hasActiveGeofences()) {
                OmcLog.debug("Geofence doesn't exist. Location Updates removed");
                locationClient.removeLocationUpdates(locationCallback);
                OmcLog.debug(ForegroundService.class, "onLocationResult", "!GeofenceManager.isGeofenceExtis(). removeLocationUpdates");
            }

            List<ReaderInfo> geofences = new ArrayList<>();
            if (locationResult != null) {
                OmcLog.debug("LocationResult: " + locationResult.toString());
                // Only the single geofence pathway entry is checked; when there is none,
                // processGeofences is not called, so no exit from currentGeofence is detected
                // either.
                RequestEntry e = PathwayManager.getInstance().getGeofencePathway();
                if (e != null) {
                    OmcLog.debug("Pathway + Geofence");
                    geofences.add(e.callback);
                    processGeofences(locationResult, geofences);
                }
            }
        }
    };
    /**
     * Reads the latitude from subtitle and the longitude from detail as decimal strings, and
     * returns metres from the last fix; a missing fix or an unparsable or null string yields 0.
     */
    private float distanceToGeofence(LocationResult locationResult, ReaderInfo info) {
        Location current = locationResult.getLastLocation();
        if (current != null) {
            Location geofence = new Location("GeoFence");
            try {
                geofence.setLatitude(Double.parseDouble(info.subtitle));
                geofence.setLongitude(Double.parseDouble(info.detail));
            } catch (Exception e) {
                OmcLog.debug("Error occurred while parsing location co-ordinates. "+e.toString());
                return 0;
            }
            return current.distanceTo(geofence);
        } else {
            return 0;
        }
    }

    /**
     * Null before the first start command and after the service stops.
     */
    public static ForegroundService getInstance() {
        return instance;
    }

    /**
     * The stop action re-sends an intent to this service carrying the started_from_notification
     * extra, which onStartCommand turns into a stop; tapping the body opens MainActivity. The
     * channel id must match the channel created in onCreate.
     */
    private Notification buildNotification() {
        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopIntent.putExtra("com.brivono.lenel.omc.service.started_from_notification", true);
        // FLAG_UPDATE_CURRENT makes the existing PendingIntent with request code 0 take the new
        // extras instead of keeping stale ones.
        PendingIntent pi = PendingIntent.getService(this,0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .addAction(R.drawable.baseline_stop_circle_24, getString(R.string.notification_action_stop_scan), pi)
                .setContentText(getString(R.string.foreground_service_content_text))
                .setContentTitle(getString(R.string.foreground_service_content_title))
                .setContentIntent(intent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.omc_icon)
                .setTicker(getString(R.string.foreground_service_content_text))
                .setWhen(System.currentTimeMillis());
        String id = "channel_01";
        builder.setChannelId(id);
        return builder.build();
    }

    /**
     * Recognises the foreground notification only by id 12345678, the same id that is passed to
     * startForeground.
     */
    public static boolean isForegroundNotificationShown(Context context) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        StatusBarNotification[] notifications = helper.getActiveNotifications2(context);

        for (int i = 0; i < notifications.length; i++) {
            if (notifications[i].getId() == 12345678)
                return true;
        }

        OmcLog.debug(ForegroundService.class, "isIsForegroundServiceNotificationShown()", "Foreground Service notification is not shown");
        return false;
    }

    /**
     * For example, 250 m gives INSIDE, 600 m gives INBETWEEN and 1200 m gives OUTSIDE, while
     * exactly 0 (no fix or bad coordinates) gives UNKNOWN. Callers cast the result to
     * GeofenceState.
     */
    private Enum classifyLocation(LocationResult locationResult, ReaderInfo geofence) {
        float distance = distanceToGeofence(locationResult, geofence);
        if (distance == 0) {
            return GeofenceState.UNKNOWN;
        }
        if (distance > 0 && distance < 400) {
            return GeofenceState.INSIDE;
        }
        if (distance >= 400 && distance < 800) {
            return GeofenceState.INBETWEEN;
        }
        return GeofenceState.OUTSIDE;
    }

    /**
     * Checks for an exit from currentGeofence first, then for an entry into one of the given
     * geofences. It returns true when either an exit or an entry was handled. For INSIDE,
     * INBETWEEN or UNKNOWN on the current geofence, control falls through to the entry loop.
     */
    private boolean processGeofences(LocationResult result, List<ReaderInfo> geofences) {
        RequestEntry pathwayInfo = PathwayManager.getInstance().getGeofencePathway();

        ReaderInfo currentPathway = currentGeofence;
        if (null != currentPathway ) {
            GeofenceState currentPathwayState = (GeofenceState) classifyLocation(result, currentPathway);
            if (currentPathwayState == GeofenceState.OUTSIDE) {
                OmcLog.debug(ForegroundService.class, "processCNGeoFence()", "User is outside the geofence");
                OmcSettings.setInsideGeofence(false);
                currentGeofence = null;

                if (OmcSettings.isDebugModeEnabled()) {
                    OmcLog.debug("Debug Mode is enabled, Exit Notification is Triggered");
                    NotificationHelper.getInstance(getApplicationContext()).postGeofenceNotification(getApplicationContext(), "You have exited the geofence");
                }
                // The running pathway is stopped only when its session token equals the geofence
                // pathway's token, ignoring case.
                if (pathwayInfo != null && PathwayManager.getInstance().getRunningPathway() != null) {
                    if (PathwayManager.getInstance().getRunningPathway().sessionToken.equalsIgnoreCase(pathwayInfo.sessionToken)) {
                        OmcLog.debug(ForegroundService.class, "processCNGeoFence()", "Currently Running Pathway is stopped");
                        PathwayManager.getInstance().stopPathway();
                    }
                }
                return true;
            }
        }

        for (ReaderInfo pathway : geofences) {
            GeofenceState pathwayState = (GeofenceState) classifyLocation(result, pathway);
            if (pathwayState == GeofenceState.INSIDE) {
                // While a pathway is in progress the entry branch is skipped, so currentGeofence
                // and the inside flag stay unchanged and no second start is made.
                if (OmcSettings.isPathwayInProgress()) {
                    continue;
                }
                String strLocation = pathway.extra;
                OmcLog.debug(ForegroundService.class, "processCNGeoFence()", "User is inside the geofence: " + strLocation);
                currentGeofence = pathway;
                OmcSettings.setInsideGeofence(true);
                if (OmcSettings.isDebugModeEnabled()) {
                    // In debug mode, a geofence whose coordinates differ from the pathway's only
                    // posts the enter notification and returns without starting anything. A
                    // matching one falls through to notifyPathwayEntered, which repeats the
                    // coordinate check.
                    if (pathwayInfo != null) {
                        if (!isPathwayAndGeofenceEqual(pathwayInfo.callback, pathway)) {
                            OmcLog.debug(ForegroundService.class, "processCNGeoFence()", "Debug Mode is enabled, Enter Notification for geofence is Triggered");
                            NotificationHelper.getInstance(getApplicationContext()).postGeofenceNotification(getApplicationContext(), "You have entered the geofence");
                            return true;
                        }
                    }
                }
                notifyPathwayEntered(pathway);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by class name and also requires the foreground flag, so a started service that has
     * not yet called startForeground counts as not running.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (ForegroundService.class.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String name = getString(R.string.notification_channel_name);
        String id = "channel_01";
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(12345678, buildNotification());
        } else {
            startForeground(12345678, buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        // Only created here; it is registered later in onStartCommand.
        receiver = new ProviderChangeReceiver();
        locationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
    }

    /**
     * Must be called before stopping the service, so the onDestroy that follows does not restart
     * it.
     */
    public static void markStopping() {
        suppressRestart = true;
    }

    /**
     * Starts the service only when all of these hold: its notification is not already shown,
     * background services are enabled, credentials are present, and there is at least one
     * favourite reader, at least one reader from PhaabReaderManager, or an enabled geofence
     * pathway. A failing startForegroundService is printed and swallowed.
     */
    public static void restartIfNeeded(Context context) {
        if (isForegroundNotificationShown(context)) {
            return;
        }
        if (!OmcSettings.isBackgroundServices() || CredentialSyncManager.isCredentialMissing()) {
            return;
        }
        if (!(FavouriteReaderManager.getInstance().getFavouriteReaders().size() != 0
                || PhaabReaderManager.getInstance().getReaders().size() != 0
                || OmcSettings.isGeofencePathwayEnabled())) {
            return;
        }
        try {
            Intent service = new Intent(context, ForegroundService.class);
            context.startForegroundService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may never have been registered, or stopService may already have
        // unregistered it, so failures are ignored.
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignore
        }
        locationClient.removeLocationUpdates(locationCallback);

        DoorScanManager.getInstance().stopDiscovery();
        instance = null;
        // After stopService or markStopping this restart is skipped; for any other destroy,
        // restartIfNeeded decides whether to start again.
        if (!suppressRestart) {
            restartIfNeeded(getApplicationContext());
        }
        OmcLog.debug(ForegroundService.class, "onDestroy", "FG service stopped, Stopping the discovery.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OmcLog.debug(ForegroundService.class, "Service started", "");
        suppressRestart = false;
        // START_STICKY recreation delivers a null intent, which takes the normal start path.
        if (null != intent
                && intent.hasExtra("com.brivono.lenel.omc.service.started_from_notification")
                && intent.getBooleanExtra("com.brivono.lenel.omc.service.started_from_notification", false)) {
            stopFromNotification();
            OmcLog.debug(ForegroundService.class, "onStartCommand", "STOP SCAN CLICKED. STOPPING THE FG SERVICE.");
        } else {
            // startForeground is called on every start command with the same id, which replaces
            // the existing notification instead of adding a second one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(12345678, buildNotification());
            } else {
                startForeground(12345678, buildNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            }
            instance = this;
            // Both branches do the same work and differ only in the log message.
            if (isServiceRunning(getApplicationContext())) {
                running = true;
                DoorScanManager.getInstance().loadDoorsIfNeeded();
                OmcLog.debug(ForegroundService.class, "onStartCommand", "FG Service Already Running.");
            } else {
                running = true;
                DoorScanManager.getInstance().loadDoorsIfNeeded();
                OmcLog.debug(ForegroundService.class, "onStartCommand", "STARTED FG Service.");
            }
            // Removing the callback first keeps repeated start commands from registering it twice,
            // even when startLocationUpdates returns early.
            locationClient.removeLocationUpdates(locationCallback);
            startLocationUpdates();

            try {
                IntentFilter receiverFilter = new IntentFilter();
                receiverFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
                // Only senders holding the named permission can deliver to this receiver;
                // registration failures are swallowed.
                registerReceiver(receiver, receiverFilter, "com.brivono.lenel.bluediamond.AUTHORIZE_BROADCAST_RECEIVERS", null);
            } catch (Exception ex) {
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
    private void stopFromNotification() {
        stopService();
        stoppedByUser = true;
    }

    /**
     * markStopping runs first so that the onDestroy caused by stopSelf does not restart the
     * service. Discovery is stopped here only when the application has no active activities.
     */
    private void stopService() {
        markStopping();

        OMCApplication app = (OMCApplication) getApplication();
        if (app.hasNoActiveActivities()) {
            DoorScanManager.getInstance().stopDiscovery();
        }
        stopSelf();
        running = false;
        stoppedByUser = false;
        instance = null;

        try {
            // IllegalArgumentException is what unregisterReceiver throws for a receiver that is
            // not registered.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was not set or already unregistered
        }

        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Parses subtitle and detail of both objects as floats and compares them within
     * Float.MIN_NORMAL, which in practice requires equal float values. For example, "51.5" and
     * "51.50" match, while "51.5" and "51.5001" do not. A null pathway gives false, and unparsable
     * strings throw NumberFormatException out of this method.
     */
    public boolean isPathwayAndGeofenceEqual(ReaderInfo pathway, ReaderInfo geofence) {
        if (null != pathway) {
            Float tolerance = Float.MIN_NORMAL;
            Float pathwayLat = Float.valueOf(pathway.subtitle);
            Float geofenceLat = Float.valueOf(geofence.subtitle);
            Float pathwayLon = Float.valueOf(pathway.detail);
            Float geofenceLon = Float.valueOf(geofence.detail);

            Float latDiff = Math.abs(pathwayLat-geofenceLat);
            Float lonDiff = Math.abs(pathwayLon-geofenceLon);

            if (latDiff.compareTo(tolerance) <= 0 && lonDiff.compareTo(tolerance) <= 0) {
                OmcLog.debug(ForegroundService.class, "isPathwayAndGeoFenceEqual()", "Pathway and Geofence are same");
                return true;
            } else {
                OmcLog.debug(ForegroundService.class, "isPathwayAndGeoFenceEqual()", "Pathway and Geofence are not the same");
            }
        }
        return false;
    }

    /**
     * Returns silently when there is no geofence pathway or its coordinates differ from this
     * geofence. Otherwise it records the screen, posts the debug notification if enabled, marks
     * the pathway as started and then starts it with fromUI false.
     */
    public void notifyPathwayEntered(ReaderInfo geofence) {
        String pathwayFriendlyName = geofence.extra;

        OmcLog.debug(ForegroundService.class, "pathwayNotification()", "geofence: " + pathwayFriendlyName);
        RequestEntry pathwayInfo = PathwayManager.getInstance().getGeofencePathway();

        if (pathwayInfo == null) {
            return;
        }

        OmcLog.debug(ForegroundService.class, "pathwayNotification()", "User is entering the Geofence");
        if (!isPathwayAndGeofenceEqual(pathwayInfo.callback, geofence)) {
            OmcLog.debug(ForegroundService.class, "pathwayNotification()", "Pathway and GeoFence are not equal");
            return;
        }

        EventTracker.logScreen("GeoFence");
        if (OmcSettings.isDebugModeEnabled()) {
            OmcLog.debug(ForegroundService.class, "pathwayNotification()", "Debug mode is enabled. Enter notification for pathway is triggered");
            NotificationHelper.getInstance(getApplicationContext()).postGeofenceNotification(getApplicationContext(),getResources().getString(R.string.debug_mode_yes));
        }

        // The started mark is set before startPathway so that isPathwayInProgress can stop
        // processGeofences from starting it again.
        OmcSettings.markGeofencePathwayStarted();
        OmcLog.debug(ForegroundService.class, "pathwayNotification()", "Pathway is started");
        boolean fromUI = false;
        PathwayManager.getInstance().startPathway(pathwayInfo, getApplicationContext(), fromUI);
    }

    /**
     * Disabled location services are only logged and do not stop the request. Without both fine
     * and coarse permission nothing is registered and no error is raised. The request asks for
     * high-accuracy fixes every 60 s, with a fastest interval of 60 s, delivered on the main
     * looper.
     */
    public void startLocationUpdates() {

        if(!BaseLocationActivity.isLocationEnabled(this)) {
            OmcLog.debug(getClass(), "isLocationServicesEnabled", "Location service is not enabled.");
        }

        if (!GeofenceManager.hasActiveGeofences()) {
            return;
        }
        OmcLog.debug(ForegroundService.class, "startLocationUpdates()", "Geofence exists");
        if (ContextCompat.checkSelfPermission(ForegroundService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            OmcLog.debug(ForegroundService.class, "startLocationUpdates()", "Location updates stopped");
            stopLocationUpdates();
            LocationRequest request = new LocationRequest();
            request.setInterval(60000);
            request.setFastestInterval(1*60000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            OmcLog.debug(getClass(), "startLocationUpdates", "started Location Updates");
        }
    }
    /**
     * Removing a callback that is not registered is harmless, so startLocationUpdates and the
     * lifecycle methods call this freely.
     */
    public void stopLocationUpdates() {
        OmcLog.debug(ForegroundService.class, "stopLocationUpdates()", "Location Updates removed");
        locationClient.removeLocationUpdates(locationCallback);
    }
}
