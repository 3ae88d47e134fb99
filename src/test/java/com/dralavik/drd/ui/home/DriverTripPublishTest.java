/*
 * Drives the home screen under Robolectric through several ways a driver picks a destination (a
 * favourite set for later, a searched place, a recent address and a tap on the map) and checks
 * that each ends on DriverTripFragment with exactly one trip stored on the backend for that
 * account, and that the trip is refused without a car or without a location. Each test signs up an
 * account, sets the device position through the shadow LocationManager with locate, then opens
 * HomeActivity_ with openHome. It then acts on views and dialogs through the click, tap, goThere,
 * press and pickPlace helpers. Trip and user records are read back from TestSupport.server().
 * Every controller opened is kept in opened so that leave can tear it down after the test.
 */
package com.dralavik.drd.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.RecentManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.ui.home.fragments.DriverFragment;
import com.dralavik.drd.ui.home.fragments.drivertrip.DriverTripFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverTripPublishTest {

    /**
     * Points in Paris used as the driver's position and destinations; the assertions expect the
     * backend to give 75004 for the Hotel de Ville start, 75010 for Gare du Nord and 75012 for
     * Gare de Lyon.
     */
    private static final LatLng HOTEL_DE_VILLE = new LatLng(48.8566, 2.3522);
    private static final LatLng GARE_DU_NORD = new LatLng(48.8809, 2.3553);
    private static final LatLng GARE_DE_LYON = new LatLng(48.8443, 2.3744);

    /**
     * Controllers of the home screens this test opened, in opening order;
     * withoutGpsTheTripWaitsUntilTheUserTurnsItOn relies on index 0 being its only home screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Each test starts as a fresh process would: no tap left unsettled, no location manager of an earlier app. */
    @Before
    public void freshProcess() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void leave() {
        // Pauses, stops and destroys each opened screen so that it no longer reacts to app events;
        // the list needs no clearing because JUnit builds a new instance for each test.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    @Test
    public void favouriteLaterFromTheAddressSelectorStartsTheTrip() throws Exception {
        // The second argument picks the account's starting mode: HomeTest shows that an account
        // made with 1 opens on the driver screen.
        TestSupport.signUp("pub-fav@test.fr", 1);
        locate(HOTEL_DE_VILLE);
        FragmentActivity home = openHome();

        // Opens the address selector; its home favourite row is first given a place through the
        // Places search before it can start a trip.
        click(home.findViewById(R.id.i_address_bar_edit_address));
        View homeRow = home.findViewById(R.id.f_address_selector_layout_fav_home_address);
        click(homeRow.findViewById(R.id.i_home_fav_address_layout_address));
        pickPlace(home, "Gare du Nord, Paris", GARE_DU_NORD);
        // The row's actions show only once the chosen place is saved as the home favourite, which
        // happens in the background, so the test polls for up to 5 s.
        assertTrue(TestSupport.waitFor(5000, () -> homeRow.findViewById(R.id.i_home_fav_address_layout_actions).getVisibility() == View.VISIBLE));

        click(homeRow.findViewById(R.id.i_home_fav_address_layout_start_later));
        // The later choice is a list dialog; item 2 is the one the activeAfter assertion below
        // expects to be 15 minutes.
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(later.getListView()).performItemClick(2);

        // Up to 8 s for the trip to be published and the home container to swap to the trip
        // screen.
        assertTrue(TestSupport.waitFor(8000, () -> screen(home) instanceof DriverTripFragment));
        JsonObject trip = onlyTripOf("pub-fav@test.fr");
        assertEquals(15, trip.get("activeAfter").getAsInt());
        assertEquals("75004", trip.get("startZipCode").getAsString());
        JsonObject user = TestSupport.server().findUserByEmail("pub-fav@test.fr");
        // The picked place became the first favourite, and starting from a favourite leaves the
        // recents list empty.
        assertEquals("Gare du Nord, Paris", user.getAsJsonArray("_favorites").get(0).getAsJsonObject().get("address").getAsString());
        assertEquals("a favourite is not a recent", 0, user.getAsJsonArray("_recents").size());
    }

    @Test
    public void searchedPlaceStartsTheTripNowAndBecomesARecent() throws Exception {
        TestSupport.signUp("pub-search@test.fr", 1);
        locate(HOTEL_DE_VILLE);
        FragmentActivity home = openHome();

        click(home.findViewById(R.id.i_address_bar_edit_address));
        // The address bar's action button opens the Places autocomplete screen for a result, which
        // pickPlace then answers.
        click(home.findViewById(R.id.i_address_bar_image_action));
        pickPlace(home, "Gare de Lyon, Paris", GARE_DE_LYON);

        assertTrue(TestSupport.waitFor(8000, () -> screen(home) instanceof DriverTripFragment));
        JsonObject trip = onlyTripOf("pub-search@test.fr");
        // A searched place starts the trip at once, so activeAfter is 0, and the place is stored
        // once among the recents.
        assertEquals(0, trip.get("activeAfter").getAsInt());
        assertEquals("75012", trip.get("endZipCode").getAsString());
        JsonArray recents = TestSupport.server().findUserByEmail("pub-search@test.fr").getAsJsonArray("_recents");
        assertEquals(1, recents.size());
        assertTrue(recents.get(0).toString().contains("Gare de Lyon, Paris"));
    }

    @Test
    public void recentAddressStartsTheTrip() throws Exception {
        TestSupport.signUp("pub-recent@test.fr", 1);
        // Recents come from the backend at sign-in, as SignInOperation loads them.
        Address gareDeLyon = new Address(null, "Gare de Lyon, Paris", GARE_DE_LYON.latitude, GARE_DE_LYON.longitude, "75012", "Paris");
        // Stores the recent on the backend, then loads the backend's list into RecentManager, so
        // the selector already has it when the screen opens.
        ApiManager.getInstance().addRecentAddress(gareDeLyon);
        RecentManager.getInstance().setRecentAddressList(RuntimeEnvironment.getApplication(), ApiManager.getInstance().fetchRecentAddressList());
        locate(HOTEL_DE_VILLE);
        FragmentActivity home = openHome();

        click(home.findViewById(R.id.i_address_bar_edit_address));
        RecyclerView recents = home.findViewById(R.id.f_address_selector_recycler_recent);
        // The recycler binds its rows after layout, so wait until exactly one row exists, the one
        // stored above.
        assertTrue(TestSupport.waitFor(3000, () -> recents.getChildCount() == 1));
        assertTrue(TestSupport.texts(recents).contains("Gare de Lyon, Paris"));
        click(recents.getChildAt(0).findViewById(R.id.i_home_recent_address_layout_container));

        assertTrue(TestSupport.waitFor(8000, () -> screen(home) instanceof DriverTripFragment));
        assertEquals("75012", onlyTripOf("pub-recent@test.fr").get("endZipCode").getAsString());
    }

    @Test
    public void tappingTheMapOffersToGoThereAndStartsTheTrip() throws Exception {
        TestSupport.signUp("pub-map@test.fr", 1);
        locate(HOTEL_DE_VILLE);
        FragmentActivity home = openHome();

        // goThere checks that the dialog names Gare du Nord, so the tapped point must be
        // GARE_DU_NORD.
        goThere(home, GARE_DU_NORD);

        assertTrue(TestSupport.waitFor(8000, () -> screen(home) instanceof DriverTripFragment));
        assertEquals("75010", onlyTripOf("pub-map@test.fr").get("endZipCode").getAsString());
    }

    @Test
    public void aDriverWithoutACarIsSentToTheProfile() throws Exception {
        TestSupport.signUp("pub-nocar@test.fr", 2);
        locate(HOTEL_DE_VILLE);
        FragmentActivity home = openHome();
        // The mode switch is driven by touch events rather than performClick; the change runs in
        // the background, so the driver screen is awaited for up to 5 s.
        tap(home.findViewById(R.id.i_home_menu_switch_mode));
        assertTrue(TestSupport.waitFor(5000, () -> screen(home) instanceof DriverFragment));
        // Discards the starts queued so far, so the getNextStartedActivity check below reads the
        // screen the car dialog opens.
        drainStartedScreens(home);

        // After agreeing to go there, the next showing dialog must be the car-required one; its
        // positive button leads to the profile screen.
        AlertDialog carRequired = awaitDialog(goThere(home, GARE_DU_NORD));
        assertTrue(TestSupport.texts(carRequired.getWindow().getDecorView()).contains(home.getString(R.string.home_driver_car_required)));
        press(carRequired, DialogInterface.BUTTON_POSITIVE);

        assertEquals("com.dralavik.drd.ui.profile.ProfileActivity_", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The driver screen stays in place, and no trip on the backend mentions this user's id
        // anywhere in its JSON text.
        assertTrue(screen(home) instanceof DriverFragment);
        assertTrue(TestSupport.server().trips().values().stream().noneMatch(t -> t.toString().contains(userId("pub-nocar@test.fr"))));
    }

    @Test
    public void withoutLocationTheTripIsRefused() throws Exception {
        TestSupport.signUp("pub-noloc@test.fr", 1);
        // Permission is granted but both the GPS and network providers are off, so the device has
        // no way to locate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FragmentActivity home = openHome();

        // Location turned off: the settings are offered.
        AlertDialog turnOn = awaitDialog(goThere(home, GARE_DU_NORD));
        assertTrue(TestSupport.texts(turnOn.getWindow().getDecorView()).contains(home.getString(R.string.your_location_is_unavailable)));
        press(turnOn, DialogInterface.BUTTON_POSITIVE);
        // The positive button of the first dialog opens the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Location on but no fix yet: only told so.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AlertDialog unavailable = awaitDialog(goThere(home, GARE_DU_NORD));
        assertTrue(TestSupport.texts(unavailable.getWindow().getDecorView()).contains(home.getString(R.string.your_location_is_unavailable)));
        // With a provider on but no position yet, the dialog's negative button is GONE.
        assertEquals(View.GONE, unavailable.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        assertTrue(screen(home) instanceof DriverFragment);
        assertTrue(TestSupport.server().trips().values().stream().noneMatch(t -> t.toString().contains(userId("pub-noloc@test.fr"))));
    }

    @Test
    public void withoutGpsTheTripWaitsUntilTheUserTurnsItOn() throws Exception {
        TestSupport.signUp("pub-nogps@test.fr", 1);
        locate(HOTEL_DE_VILLE);
        // A position is known and the network provider is on, but GPS is off.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        FragmentActivity home = openHome();

        goThere(home, GARE_DU_NORD);
        // Gives the app one second to act; the trip must still be unpublished and the driver
        // screen still shown.
        TestSupport.idle(1000);
        assertTrue(screen(home) instanceof DriverFragment);
        assertTrue(TestSupport.server().trips().values().stream().noneMatch(t -> t.toString().contains(userId("pub-nogps@test.fr"))));

        // The user turns GPS on in the settings and comes back.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming the only opened home screen is what returning from the settings
        // looks like to the activity; the held trip then goes out.
        opened.get(0).pause().resume();
        assertTrue(TestSupport.waitFor(8000, () -> screen(home) instanceof DriverTripFragment));
        assertEquals("75010", onlyTripOf("pub-nogps@test.fr").get("endZipCode").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location allowed, GPS on, and a fix at the given point. */
    private static void locate(LatLng where) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(where.latitude);
        location.setLongitude(where.longitude);
        // A current, 5 m accurate reading; simulateLocation hands it to the GPS provider's
        // listeners and makes it the last known location.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
    }

    private FragmentActivity openHome() {
        // setup() takes the activity through create, start, post-create, resume and visible; 1.5 s
        // of idling then lets its startup work run.
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class,
                HomeActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
        opened.add(controller);
        TestSupport.idle(1500);
        drainStartedScreens(controller.get());
        return controller.get();
    }

    /** Permission and settings screens the map asks for are left unanswered. */
    private static void drainStartedScreens(Activity home) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
    }

    private static Fragment screen(FragmentActivity home) {
        // The fragment in the home container tells which screen is showing.
        return home.getSupportFragmentManager().findFragmentById(R.id.a_home_layout_fragment_container);
    }

    private static void click(View view) {
        // The assert fails if the view has no click listener; the 500 ms idle lets the work the
        // click posted run.
        assertTrue(view.performClick());
        TestSupport.idle(500);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at (5, 5) in the view, so its touch handling runs and
        // not only its click listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The dialog shown after the given one (null: any). */
    private static AlertDialog awaitDialog(Object previous) {
        // A dialog counts only if it is showing and differs from the one passed; with null, any
        // showing dialog qualifies. Up to 5 s.
        assertTrue(TestSupport.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the map, agrees to go there, and returns the "Go there" dialog. */
    private static AlertDialog goThere(FragmentActivity home, LatLng where) {
        // Remembered so that awaitDialog waits for the dialog the map tap brings, not one already
        // shown.
        Object previous = ShadowDialog.getLatestDialog();
        ((HomeActivity) home).getMapView().getGoogleMap().performMapClick(where);
        AlertDialog goThere = awaitDialog(previous);
        // The text must contain Gare du Nord's address whichever point is passed, so callers pass
        // GARE_DU_NORD.
        assertTrue(TestSupport.texts(goThere.getWindow().getDecorView()).contains("Gare du Nord, Paris"));
        press(goThere, DialogInterface.BUTTON_POSITIVE);
        return goThere;
    }

    private static void press(AlertDialog dialog, int which) {
        // performClick runs the button's listener; idling the main looper then runs what it
        // posted, such as the next dialog or an activity start.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the Places autocomplete screen the app opened with a chosen place. */
    private static void pickPlace(Activity home, String address, LatLng latLng) {
        // Pops the latest startActivityForResult of the home screen; it must be the autocomplete
        // request.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the place search opened", request);
        // The place id comes from the address's hashCode, so the same address always gets the same
        // id.
        Place place = Place.builder().setId("place-" + address.hashCode()).setName(address).setAddress(address).setLatLng(latLng).build();
        // Returns RESULT_OK with the place under Autocomplete.EXTRA_PLACE, as the Places widget
        // returns it, to the request that opened it.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
    }

    private static String userId(String email) {
        // The server call's checked exception is rethrown unchecked so that userId can be called
        // inside stream predicates.
        try {
            return TestSupport.server().findUserByEmail(email).get("id").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject onlyTripOf(String email) throws Exception {
        String id = userId(email);
        JsonObject found = null;
        // Scans every trip on the backend for this driver's id: a second match fails "one trip"
        // and none fails "a trip", so the result is the driver's only trip.
        for (JsonObject trip : TestSupport.server().trips().values()) {
            if (id.equals(trip.get("driverId").getAsString())) {
                assertNull("one trip", found);
                found = trip;
            }
        }
        assertNotNull("a trip", found);
        return found;
    }
}
