/*
 * Stand-in for the Play services app behind com.google.android.gms.location.LocationServices'
 * geofencing client: a Robolectric shadow whose getGeofencingClient answers with
 * PlayServicesGeofencingStandIn's client (fences kept, enter/exit sent to their PendingIntent as
 * the phone's location moves). Other LocationServices members run unchanged. Register with
 * @Config(shadows = ...).
 */
package standin.playservices;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static GeofencingClient getGeofencingClient(Activity activity) {
        return new PlayServicesGeofencingStandIn.Client(activity);
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return new PlayServicesGeofencingStandIn.Client(context);
    }

    @Resetter
    public static void reset() {
        PlayServicesGeofencingStandIn.reset();
    }
}
