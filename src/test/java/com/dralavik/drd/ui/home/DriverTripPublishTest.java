package com.dralavik.drd.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.ui.home.fragments.drivertrip.DriverTripFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverTripPublishTest {

    private static final LatLng HOTEL_DE_VILLE = new LatLng(48.8566, 2.3522);
    private static final LatLng GARE_DU_NORD = new LatLng(48.8809, 2.3553);

    @Test
    public void favouriteLaterFromTheAddressSelectorStartsTheTrip() throws Exception {
        TestSupport.signUp("pub-fav@test.fr", 1);
        locate(HOTEL_DE_VILLE);
        FragmentActivity home = openHome();

        home.findViewById(R.id.i_address_bar_edit_address).performClick();
        TestSupport.idle(1000);
        View homeRow = home.findViewById(R.id.f_address_selector_layout_fav_home_address);
        homeRow.findViewById(R.id.i_home_fav_address_layout_address).performClick();
        pickPlace(home, "Gare du Nord, Paris", GARE_DU_NORD);
        assertTrue(TestSupport.waitFor(5000, () -> homeRow.findViewById(R.id.i_home_fav_address_layout_actions).getVisibility() == View.VISIBLE));

        homeRow.findViewById(R.id.i_home_fav_address_layout_start_later).performClick();
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = later.getListView();
        shadowOf(options).performItemClick(2);

        assertTrue(TestSupport.waitFor(8000, () -> screen(home) instanceof DriverTripFragment));
        JsonObject trip = onlyTripOf("pub-fav@test.fr");
        assertEquals(15, trip.get("activeAfter").getAsInt());
        JsonObject user = TestSupport.server().findUserByEmail("pub-fav@test.fr");
        assertEquals("Gare du Nord, Paris", user.getAsJsonArray("_favorites").get(0).getAsJsonObject().get("address").getAsString());
        assertEquals("a favourite is not a recent", 0, user.getAsJsonArray("_recents").size());
    }

    // ---------------------------------------------------------------- helpers

    private static void locate(LatLng where) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(where.latitude);
        location.setLongitude(where.longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    private static FragmentActivity openHome() throws Exception {
        FragmentActivity home = (FragmentActivity) TestSupport.open(HomeActivity.newIntent(RuntimeEnvironment.getApplication()));
        TestSupport.idle(1500);
        return home;
    }

    private static Fragment screen(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.a_home_layout_fragment_container);
    }

    /** Answers the Places autocomplete screen the app opened with a chosen place. */
    private static void pickPlace(Activity home, String address, LatLng latLng) {
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Place place = Place.builder().setId("place-" + address.hashCode()).setName(address).setAddress(address).setLatLng(latLng).build();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
    }

    private static JsonObject onlyTripOf(String email) throws Exception {
        String id = TestSupport.server().findUserByEmail(email).get("id").getAsString();
        JsonObject found = null;
        for (JsonObject trip : TestSupport.server().trips().values()) {
            if (id.equals(trip.get("driverId").getAsString())) {
                assertTrue("one trip", found == null);
                found = trip;
            }
        }
        assertTrue("a trip", found != null);
        return found;
    }
}
