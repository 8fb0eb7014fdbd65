/*
 * Stand-in for the Play services app's geofencing service, which is not installed under
 * Robolectric: what LocationServices.getGeofencingClient(...) talks to. It keeps the geofences the
 * app adds (each with the request's initial trigger and PendingIntent), follows the phone's
 * location as Robolectric's LocationManager reports it (a test moves the phone with
 * ShadowLocationManager.simulateLocation, or moveTo here), and on an enter or exit that a fence
 * asks for sends its PendingIntent with the extras GeofencingEvent.fromIntent reads (transition,
 * the triggering fences as marshalled parcels, the triggering location), as Play services does.
 * Like Play services, it refuses fences without fine and background location permission or with
 * location off (GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION / GEOFENCE_NOT_AVAILABLE), and drops
 * every fence, with a GEOFENCE_NOT_AVAILABLE intent, when location is turned off
 * (PROVIDERS_CHANGED).
 *
 * Register the shadow ShadowLocationServices (beside this file) through @Config(shadows = ...).
 */
package standin.playservices;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayServicesGeofencingStandIn {

    private static final String EXTRA_ERROR = "gms_error_code";
    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_FENCES = "com.google.android.location.intent.extra.geofence_list";
    private static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private static final class Fence {
        final Geofence geofence;
        final int initialTrigger;
        final PendingIntent target;
        /** Null until the phone's location is known. */
        Boolean inside;

        Fence(Geofence geofence, int initialTrigger, PendingIntent target) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            this.target = target;
        }
    }

    private static final List<Fence> fences = new ArrayList<>();
    private static Context context;
    private static Location phone;

    private PlayServicesGeofencingStandIn() {
    }

    /** Called by the shadow's resetter after each test. */
    static synchronized void reset() {
        fences.clear();
        context = null;
        phone = null;
    }

    /** The request ids of the geofences registered now, in the order they were added. */
    public static synchronized List<String> getRequestIds() {
        List<String> ids = new ArrayList<>();
        for (Fence fence : fences) {
            ids.add(fence.geofence.getRequestId());
        }
        return ids;
    }

    /** The registered geofence with this request id, or null. */
    public static synchronized Geofence getGeofence(String requestId) {
        for (Fence fence : fences) {
            if (fence.geofence.getRequestId().equals(requestId)) return fence.geofence;
        }
        return null;
    }

    /** Moves the phone: Robolectric's LocationManager reports a GPS fix at this point. */
    public static void moveTo(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    static synchronized Task<Void> add(Context caller, GeofencingRequest request, PendingIntent target) {
        Context app = caller.getApplicationContext();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || app.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION)));
        }
        if (!locationManager.isLocationEnabled()) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
        }
        listen(app);
        List<Fence> added = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            remove(geofence.getRequestId());
            Fence fence = new Fence(geofence, request.getInitialTrigger(), target);
            fences.add(fence);
            added.add(fence);
        }
        if (phone != null) {
            deliver(added, phone);
        }
        return Tasks.forResult(null);
    }

    static synchronized Task<Void> removeAll(PendingIntent target) {
        fences.removeIf(fence -> fence.target.equals(target));
        return Tasks.forResult(null);
    }

    static synchronized Task<Void> remove(List<String> requestIds) {
        for (String id : requestIds) {
            remove(id);
        }
        return Tasks.forResult(null);
    }

    private static void remove(String requestId) {
        fences.removeIf(fence -> fence.geofence.getRequestId().equals(requestId));
    }

    /** Follows the phone's location and the location switch, as Play services does, from the first fence on. */
    private static void listen(Context app) {
        if (context == app) return;
        context = app;
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        LocationListener listener = location -> {
            synchronized (PlayServicesGeofencingStandIn.class) {
                phone = location;
                deliver(new ArrayList<>(fences), location);
            }
        };
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (phone == null || last.getTime() > phone.getTime())) phone = last;
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (!locationManager.isLocationEnabled()) {
                    locationTurnedOff(app);
                }
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private static synchronized void locationTurnedOff(Context app) {
        List<PendingIntent> targets = new ArrayList<>();
        for (Fence fence : fences) {
            if (!targets.contains(fence.target)) targets.add(fence.target);
        }
        fences.clear();
        phone = null;
        for (PendingIntent target : targets) {
            send(app, target, new Intent().putExtra(EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }

    /** Sends each fence's enter or exit at this location (the request's initial trigger on a fence's first fix). */
    private static void deliver(List<Fence> candidates, Location location) {
        Map<PendingIntent, List<Fence>> enters = new LinkedHashMap<>();
        Map<PendingIntent, List<Fence>> exits = new LinkedHashMap<>();
        for (Fence fence : candidates) {
            Geofence geofence = fence.geofence;
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.getLatitude(), geofence.getLongitude(), distance);
            boolean inside = distance[0] <= geofence.getRadius();
            boolean first = fence.inside == null;
            if (!first && fence.inside == inside) continue;
            fence.inside = inside;
            if (inside && (first ? (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                    : (geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0)) {
                enters.computeIfAbsent(fence.target, t -> new ArrayList<>()).add(fence);
            } else if (!inside && (first ? (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0
                    : (geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_EXIT) != 0)) {
                exits.computeIfAbsent(fence.target, t -> new ArrayList<>()).add(fence);
            }
        }
        sendTransitions(enters, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        sendTransitions(exits, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private static void sendTransitions(Map<PendingIntent, List<Fence>> byTarget, int transition, Location location) {
        for (Map.Entry<PendingIntent, List<Fence>> entry : byTarget.entrySet()) {
            ArrayList<byte[]> parcels = new ArrayList<>();
            for (Fence fence : entry.getValue()) {
                Parcel parcel = Parcel.obtain();
                ((Parcelable) fence.geofence).writeToParcel(parcel, 0);
                parcels.add(parcel.marshall());
                parcel.recycle();
            }
            send(context, entry.getKey(), new Intent().putExtra(EXTRA_TRANSITION, transition)
                    .putExtra(EXTRA_FENCES, parcels).putExtra(EXTRA_LOCATION, location));
        }
    }

    private static void send(Context app, PendingIntent target, Intent fillIn) {
        try {
            target.send(app, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent gets nothing, as with Play services.
        }
    }

    /** The geofencing client LocationServices hands out, answering from this stand-in. */
    static final class Client implements GeofencingClient {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        @Override
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
            return add(context, request, pendingIntent);
        }

        @Override
        public Task<Void> removeGeofences(PendingIntent pendingIntent) {
            return removeAll(pendingIntent);
        }

        @Override
        public Task<Void> removeGeofences(List<String> requestIds) {
            return remove(requestIds);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public ApiKey getApiKey() {
            return null;
        }
    }
}
