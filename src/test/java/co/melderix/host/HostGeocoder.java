package co.melderix.host;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's address lookup, as the host hands it places: a name gives the places of that name. */
@Implements(Geocoder.class)
public class HostGeocoder {

    private static final List<Address> places = new ArrayList<>();
    private static Application of;

    static void add(String name, double lat, double lng) {
        if (of != RuntimeEnvironment.getApplication()) {
            places.clear();
            of = RuntimeEnvironment.getApplication();
        }
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, name);
        place.setLatitude(lat);
        place.setLongitude(lng);
        places.add(place);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            if (of == RuntimeEnvironment.getApplication() && found.size() < max && a.getAddressLine(0).equalsIgnoreCase(name)) found.add(a);
        }
        return found;
    }
}
