// Stand-in for Android's geocoder (a Google service on a phone): answers from the same places as the backend
// stand-in's Google geocoding (/maps/): the nearest known place, with its address line, postal code and city.
// Registered for every start of the app in src/test/resources/robolectric.properties.
package host;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.StandInServer;

@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        JsonObject place = StandInServer.shared().nearestPlace(latitude, longitude);
        if (place == null || maxResults < 1) return addresses;
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, text(place, "address"));
        address.setPostalCode(text(place, "zipCode"));
        address.setLocality(text(place, "city"));
        address.setLatitude(place.get("latitude").getAsDouble());
        address.setLongitude(place.get("longitude").getAsDouble());
        addresses.add(address);
        return addresses;
    }

    private static String text(JsonObject place, String field) {
        return place.has(field) && !place.get(field).isJsonNull() ? place.get(field).getAsString() : null;
    }
}
