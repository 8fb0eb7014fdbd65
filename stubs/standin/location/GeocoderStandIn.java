// Stand-in for the geocoding service behind Android's Geocoder (a phone's platform or Play services
// backend, which is not here): a Robolectric shadow of android.location.Geocoder answering from a
// small gazetteer the host fills with place(...). Forward lookups (getFromLocationName) match the
// query inside an address line, ignoring case; reverse lookups (getFromLocation) give the places
// within 250 m of the point, nearest first. Register with @Config(shadows = GeocoderStandIn.class).
package standin.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    private static final List<Address> places = new CopyOnWriteArrayList<>();

    /** Adds a place the service knows. */
    public static void place(double latitude, double longitude, String addressLine) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, addressLine);
        address.setFeatureName(addressLine);
        places.add(address);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            if (distance(latitude, longitude, place) <= 250) found.add(place);
        }
        found.sort((a, b) -> Float.compare(distance(latitude, longitude, a), distance(latitude, longitude, b)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation(minSdk = 33)
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        String query = locationName.toLowerCase(Locale.ROOT);
        for (Address place : places) {
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(query)) found.add(place);
        }
        return found;
    }

    @Implementation(minSdk = 33)
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(locationName, maxResults));
    }

    private static float distance(double latitude, double longitude, Address place) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), result);
        return result[0];
    }
}
