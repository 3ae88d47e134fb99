/*
 * Runs pedestrian flows end to end under Robolectric against the backend server reached over HTTP.
 * startAt launches the app at a simulated GPS position, while the driver account acts on the
 * backend directly through http and startTrip with its own token. Assertions read the app's views,
 * its map drawings (polylines and markers), and the backend's destinations, requests and users.
 * Static fields hold state across the test's calls: the started location service and each driver's
 * open trip. stopApp, run after every test, destroys the service, ends those trips on the backend
 * and resets two process-wide singletons by reflection.
 */
package com.dralavik.drd.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.home.fragments.PedestrianFragment;
import com.dralavik.drd.ui.home.fragments.PedestrianTripFragment;
import com.dralavik.drd.ui.home.fragments.RateUserFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pedestrian mode: publish a destination, find and request a ride, board, ride and rate. */
@RunWith(RobolectricTestRunner.class)
public class PedestrianTest {
    /** A driver's route through the pedestrian's point (48.8601, 2.3401). */
    static final double[][] ROUTE = {{48.8566, 2.3522}, {48.8600, 2.3400}, {48.8738, 2.2950}};
    /**
     * Upper bound in ms for these waits, 30 s, since several steps wait for the app's next poll of
     * the backend.
     */
    static final long WAIT = 30000;
    /**
     * The location service started by the current test, or null; static so that stopApp can
     * destroy it.
     */
    static ServiceController<AutoStopLocationService> locationService;
    /**
     * Each driver's last started trip id, so stopApp can end it; a driver starting a second trip
     * replaces the first id here.
     */
    static final Map<Profile, String> trips = new java.util.HashMap<>();

    /** ButterKnife drops a click while its re-enable is still queued; a test that ends early leaves it queued. */
    @Before
    public void before() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void after() throws Exception {
        stopApp();
    }

    /**
     * The location service polls on its own thread: stop it, so that it does not go on into the next test. The
     * JVM-wide event bus and location manager would still hold this test's app; the next app starts afresh.
     */
    static void stopApp() throws Exception {
        // Destroying and then nulling the service makes a second call do nothing.
        if (locationService != null) locationService.destroy();
        locationService = null;
        // The stand-in lives for the whole run: the driver's trip ends so that the next test sees only its own.
        for (Map.Entry<Profile, String> trip : trips.entrySet()) http(trip.getKey(), "PUT", "trip/end?tripId=" + trip.getValue(), "{}");
        trips.clear();
        // EventBus.getDefault builds a new default instance when this field is null.
        clearStatic("org.greenrobot.eventbus.EventBus", "defaultInstance");
        clearStatic("com.dralavik.drd.controller.legacy.CTLocationManager", "instance");
    }

    static void clearStatic(String type, String name) throws Exception {
        // Throws if the class or field is absent; setting a static field needs no instance, hence
        // the null target.
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void destinationPublishedForLaterShowsOnTheMapThenCancelClosesIt() throws Exception {
        // An account made with 2 is a pedestrian.
        TestSupport.signUp("dest@x.fr", 2);
        giveHomeAddress();
        Activity home = startAt(48.8601, 2.3401);
        // The "enter your destination" hint closes with its own button.
        assertTrue(visible(home, R.id.l_orange_info_box_container));
        // The hint closes after a short idle for the click's posted work.
        home.findViewById(R.id.l_orange_info_box_close).performClick();
        TestSupport.idle(200);
        assertTrue(!visible(home, R.id.l_orange_info_box_container));

        home.findViewById(R.id.i_address_bar_edit_address).performClick();
        TestSupport.idle(500);
        // The home favourite's later action, then item 2 of the later list.
        home.findViewById(R.id.f_address_selector_layout_fav_home_address).findViewById(R.id.i_home_fav_address_layout_start_later).performClick();
        pickLater(2);

        assertTrue(TestSupport.waitFor(WAIT, () -> visible(home, R.id.f_pedestrian_destination_published_container)));
        // The active destination owned by this pedestrian; findFirst().get() fails the test if
        // there is none.
        JsonObject dest = srv().destinations().values().stream()
                .filter(d -> "ACTIVE".equals(str(d, "state")) && pedestrianOf(d, "dest@x.fr")).findFirst().get();
        assertEquals(15, dest.get("activeAfter").getAsInt());
        // The destination sits at the home address's latitude, 48.8575, within 1e-6.
        assertEquals(48.8575, dest.get("latitude").getAsDouble(), 1e-6);
        assertEquals("10 Rue de Passy, Paris", text(home, R.id.i_address_bar_edit_address));
        assertTrue(hasDestinationFlag(home));

        // The address bar's action button cancels the published destination.
        home.findViewById(R.id.i_address_bar_image_action).performClick();

        // Polls the backend record under the destination's id until its state is CANCELED.
        assertTrue(TestSupport.waitFor(WAIT, () -> "CANCELED".equals(str(srv().destinations().get(str(dest, "id")), "state"))));
        assertTrue(TestSupport.waitFor(WAIT, () -> !visible(home, R.id.f_pedestrian_destination_published_container)));
        // The app's own copy of the destination is cleared as well.
        assertNull(TripManager.getInstance(TripManager.class).getPedestrianDestination());
    }

    @Test
    public void destinationExpiresOnTheNextTripsUpdateOnceTheConfiguredTimeHasPassed() throws Exception {
        TestSupport.signUp("expire@x.fr", 2);
        giveHomeAddress();
        // Expiry = creation + activeAfter + the configured time: 15 - 16 minutes is already past.
        configuration().put("DESTINATION_EXPIRATION_TIME", "-16");
        Activity home = startAt(48.8601, 2.3401);

        home.findViewById(R.id.i_address_bar_edit_address).performClick();
        TestSupport.idle(500);
        home.findViewById(R.id.f_address_selector_layout_fav_home_address).findViewById(R.id.i_home_fav_address_layout_start_later).performClick();
        pickLater(2);
        // The destination first appears in TripManager and a later trips update removes it, each
        // wait up to 30 s.
        assertTrue(TestSupport.waitFor(WAIT, () -> TripManager.getInstance(TripManager.class).getPedestrianDestination() != null));

        assertTrue(TestSupport.waitFor(WAIT, () -> TripManager.getInstance(TripManager.class).getPedestrianDestination() == null));
        assertTrue(!visible(home, R.id.f_pedestrian_destination_published_container));
        assertTrue(!hasDestinationFlag(home));
    }

    @Test
    public void tripAroundIsJoinedAcceptedBoardedAndRidden_thenRating() throws Exception {
        Profile driver = TestSupport.signUp("ride-d@x.fr", 1);
        // The driver publishes its trip first and posts its current position at ROUTE's first
        // point.
        String tripId = str(startTrip(driver, ""), "id");
        http(driver, "POST", "user/getAllGPSPoints", "{\"currentLocation\":{\"lat\":48.8566,\"lng\":2.3522},\"requestType\":\"\"}");
        Profile ped = TestSupport.signUp("ride-p@x.fr", 2);
        Activity home = startAt(48.8601, 2.3401);

        // Once the driver's route is drawn, a click on that polyline selects the trip.
        assertTrue(TestSupport.waitFor(WAIT, () -> routeOnMap(home) != null));
        map(home).performPolylineClick(routeOnMap(home));
        // The distance line must read "Driver N m away" with N made of digits.
        assertTrue(TestSupport.waitFor(WAIT, () -> text(home, R.id.f_pedestrian_text_distance).matches("Driver \\d+ m away")));
        assertTrue(TestSupport.texts(home.findViewById(R.id.f_pedestrian_layout_trip_user)).contains("Test D."));
        // The right action sends a ride request to the backend.
        home.findViewById(R.id.i_trip_user_button_right_action).performClick();

        // Waits until the backend holds the request and the app shows it as pending.
        assertTrue(TestSupport.waitFor(WAIT, () -> requestOf(ped, tripId) != null && visible(home, R.id.i_trip_user_layout_request_pending)));
        String requestId = str(requestOf(ped, tripId), "id");
        // The driver accepts over HTTP; body null, so no request body is sent.
        http(driver, "PUT", "request/accept?requestId=" + requestId, null);

        // The next poll brings the answer.
        assertTrue(TestSupport.waitFor(WAIT, () -> text(home, R.id.i_trip_user_text_status_message).contains("Test D.")
                && visible(home, R.id.i_trip_user_text_status_message)));
        // After the acceptance the right button reads Boarded, and pressing it boards.
        assertEquals(home.getString(R.string.boarded), text(home, R.id.i_trip_user_button_right_action));
        home.findViewById(R.id.i_trip_user_button_right_action).performClick();

        // Boarding swaps to the trip fragment, marks the request BOARDED and leaves the
        // pedestrian's monthlyHopsCount at 2.
        assertTrue(TestSupport.waitFor(WAIT, () -> fragment(home) instanceof PedestrianTripFragment));
        assertEquals("BOARDED", str(srv().requests().get(requestId), "requestState"));
        assertEquals(2, srv().findUserByEmail("ride-p@x.fr").get("monthlyHopsCount").getAsInt());

        // Evaluating the trip leads to the rating screen.
        home.findViewById(R.id.f_pedestrian_trip_layout_evaluate_trip).performClick();
        assertTrue(TestSupport.waitFor(WAIT, () -> fragment(home) instanceof RateUserFragment));
    }

    @Test
    public void requestCancelledByThePedestrianAndRejectedByTheDriver() throws Exception {
        Profile driver = TestSupport.signUp("rej-d@x.fr", 1);
        String tripId = str(startTrip(driver, ""), "id");
        Profile ped = TestSupport.signUp("rej-p@x.fr", 2);
        Activity home = startAt(48.8601, 2.3401);
        assertTrue(TestSupport.waitFor(WAIT, () -> routeOnMap(home) != null));
        map(home).performPolylineClick(routeOnMap(home));
        home.findViewById(R.id.i_trip_user_button_right_action).performClick();
        assertTrue(TestSupport.waitFor(WAIT, () -> requestOf(ped, tripId) != null && visible(home, R.id.i_trip_user_layout_request_pending)));

        // The left button cancels the pending request; the panel closes and the backend marks the
        // request CANCELED.
        assertEquals("Cancel request", text(home, R.id.i_trip_user_button_left_action));
        home.findViewById(R.id.i_trip_user_button_left_action).performClick();
        assertTrue(TestSupport.waitFor(WAIT, () -> !visible(home, R.id.f_pedestrian_layout_trip_user)));
        assertEquals("CANCELED", str(requestOf(ped, tripId), "requestState"));

        // A second request on the same trip; requestOf returns the last match in the server map's
        // iteration order, which the wait expects to be REQUESTED.
        map(home).performPolylineClick(routeOnMap(home));
        home.findViewById(R.id.i_trip_user_button_right_action).performClick();
        assertTrue(TestSupport.waitFor(WAIT, () -> "REQUESTED".equals(str(requestOf(ped, tripId), "requestState"))));
        // The driver rejects it, and the app then shows the rejected image with the driver's name.
        http(driver, "PUT", "request/reject?requestId=" + str(requestOf(ped, tripId), "id"), null);

        assertTrue(TestSupport.waitFor(WAIT, () -> visible(home, R.id.i_trip_user_image_request_rejected)));
        assertTrue(text(home, R.id.i_trip_user_text_status_message).contains("Test D."));
    }

    @Test
    public void driverProposingARideToMyDestinationIsSelectedAndCanBeCalled() throws Exception {
        Profile driver = TestSupport.signUp("call-d@x.fr", 1);
        // The driver's phone number, which the call intent below must carry.
        http(driver, "PUT", "user/update", "{\"mobileNo\":\"+33612345678\"}");
        TestSupport.signUp("call-p@x.fr", 2);
        giveHomeAddress();
        // CALL_PHONE is granted before the call icon is pressed; the test expects a direct
        // ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity home = startAt(48.8601, 2.3401);
        home.findViewById(R.id.i_address_bar_edit_address).performClick();
        TestSupport.idle(500);
        // Start now on the home favourite publishes the destination at once.
        home.findViewById(R.id.f_address_selector_layout_fav_home_address).findViewById(R.id.i_home_fav_address_text_start_now).performClick();
        assertTrue(TestSupport.waitFor(WAIT, () -> TripManager.getInstance(TripManager.class).getPedestrianDestination() != null));

        // The extra field ties the driver's trip to the pedestrian's destination; it begins with a
        // comma because startTrip splices it into its JSON object.
        startTrip(driver, ",\"pedestrianDestinationId\":\"" + TripManager.getInstance(TripManager.class).getPedestrianDestination().getId() + "\"");

        assertTrue(TestSupport.waitFor(WAIT, () -> visible(home, R.id.i_trip_user_image_call)));
        home.findViewById(R.id.i_trip_user_image_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+33612345678"), call.getData());
    }

    @Test
    public void tappingMyPositionPinKeepsTheRideProposedToMyDestinationShown() throws Exception {
        Profile driver = TestSupport.signUp("pin-d@x.fr", 1);
        Profile ped = TestSupport.signUp("pin-p@x.fr", 2);
        // Published before the app opens: the app gets it back from the backend.
        String destId = str(JsonParser.parseString(http(ped, "POST", "pedestrian/destination/add", "{\"address\":\"10 Rue de Passy, Paris\","
                + "\"latitude\":48.8575,\"longitude\":2.2840,\"zipCode\":\"75016\",\"city\":\"Paris\",\"activeAfter\":0}")).getAsJsonObject(), "id");
        Activity home = startAt(48.8601, 2.3401);
        // A ride to that destination is drawn without a flag of its own (the destination has one) and selected.
        startTrip(driver, ",\"pedestrianDestinationId\":\"" + destId + "\"");
        // The proposed ride's panel shows without any tap.
        assertTrue(TestSupport.waitFor(WAIT, () -> visible(home, R.id.f_pedestrian_layout_trip_user)));

        // The marker at the pedestrian's own position, matched within 1e-6 degrees, is the
        // position pin.
        map(home).performMarkerClick(map(home).getMarkers().stream()
                .filter(m -> Math.abs(m.getPosition().latitude - 48.8601) < 1e-6 && Math.abs(m.getPosition().longitude - 2.3401) < 1e-6).findFirst().get());
        TestSupport.idle(300);

        // After the pin tap the selected ride's panel is still shown with the driver's name.
        assertTrue(visible(home, R.id.f_pedestrian_layout_trip_user));
        assertTrue(TestSupport.texts(home.findViewById(R.id.f_pedestrian_layout_trip_user)).contains("Test D."));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app at a GPS fix as a user would, and the location service the home screen asks for. */
    static Activity startAt(double lat, double lng) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, provider and a first position are set before launch, so the app has a
        // location from its first screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(lat, lng);
        // Launched from the package's launcher intent as a user would, and followed to the home
        // activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = TestSupport.follow(TestSupport.open(launcher), 4000);
        // The home screen asked for the location service; Robolectric does not run started
        // services, so it is built and started here, with flags 0 and start id 1, and kept for
        // stopApp.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoStopLocationService.class.getName(), service.getComponent().getClassName());
        locationService = Robolectric.buildService(AutoStopLocationService.class, service).create().startCommand(0, 1);
        // A second position after the service is created, so its listeners receive one.
        fix(lat, lng);
        TestSupport.idle(300);
        return home;
    }

    /** The pedestrian's home address, saved as the profile screen does, so the address selector offers it. */
    static void giveHomeAddress() throws IOException {
        Address home = new Address(null, "10 Rue de Passy, Paris", 48.8575, 2.2840, "75016", "Paris");
        // Saved on the backend synchronously; the returned id and the address are then set on the
        // in-memory profile, so the app sees them without a reload.
        home.setId(ApiManager.getInstance().updateUserAddress(Address.ADDRESS_TYPE_HOME, null, home).getId());
        UserManager.getProfile().setHomeAddress(home);
    }

    /** Picks an entry of the "leave later" list (2: in 15 minutes). */
    static void pickLater(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with no view and both position and id set to index.
        dialog.getListView().performItemClick(null, index, index);
        TestSupport.idle(200);
    }

    /** A GPS fix, as the device gives one every few seconds. */
    static boolean fix(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        // Both wall-clock time and elapsed-realtime nanos are set, so the reading is current on
        // either clock.
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        return true;
    }

    static backend.StandInServer srv() {
        // The IOException is rethrown unchecked so that srv() can be called inside stream and
        // waitFor lambdas.
        try {
            return TestSupport.server();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Fragment fragment(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.a_home_layout_fragment_container);
    }

    static GoogleMap map(Activity home) {
        return ((HomeActivity) home).getMapView().getGoogleMap();
    }

    /** The drawn route of the driver's trip (it ends where ROUTE ends). */
    static Polyline routeOnMap(Activity home) {
        // Takes the first polyline with more than one point whose last point lies within 1e-4
        // degrees (about 11 m of latitude) of ROUTE's end.
        for (Polyline p : map(home).getPolylines()) {
            LatLng end = p.getPoints().get(p.getPoints().size() - 1);
            if (p.getPoints().size() > 1 && Math.abs(end.latitude - ROUTE[2][0]) < 1e-4 && Math.abs(end.longitude - ROUTE[2][1]) < 1e-4) return p;
        }
        return null;
    }

    static boolean hasDestinationFlag(Activity home) {
        // The destination flag is a polyline ending at the home address point (48.8575, 2.2840),
        // within 1e-6 degrees.
        return map(home).getPolylines().stream().anyMatch(p -> {
            LatLng end = p.getPoints().get(p.getPoints().size() - 1);
            return Math.abs(end.latitude - 48.8575) < 1e-6 && Math.abs(end.longitude - 2.2840) < 1e-6;
        });
    }

    static boolean visible(Activity home, int id) {
        // A view counts as visible only if it and each ancestor View are VISIBLE, so a shown child
        // inside a GONE panel is not; the walk stops at the first parent that is not a View, and
        // an id with no view gives true.
        View v = home.findViewById(id);
        while (v != null) {
            if (v.getVisibility() != View.VISIBLE) return false;
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return true;
    }

    static String text(Activity home, int id) {
        // String.valueOf turns null text into "null" rather than throwing.
        return String.valueOf(((TextView) home.findViewById(id)).getText());
    }

    static String str(JsonObject o, String key) {
        // Null for a null object, a missing key or a JSON null; otherwise the value as a string.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static boolean pedestrianOf(JsonObject destination, String email) {
        // Compares this user's id on the backend with the destination's pedestrianId.
        return str(srv().findUserByEmail(email), "id").equals(str(destination, "pedestrianId"));
    }

    static JsonObject requestOf(Profile ped, String tripId) {
        // Keeps the last request, in the server map's iteration order, matching both the
        // pedestrian and the trip; null when none does.
        JsonObject found = null;
        for (JsonObject r : srv().requests().values())
            if (ped.getId().equals(str(r, "pedestrianId")) && tripId.equals(str(r, "tripId"))) found = r;
        return found;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> configuration() throws Exception {
        // The static VALUES map of ConfigurationManager, reached by reflection and returned as is,
        // so a put writes into that map itself.
        Field values = Class.forName("com.dralavik.drd.controller.ConfigurationManager").getDeclaredField("VALUES");
        values.setAccessible(true);
        return (Map<String, String>) values.get(null);
    }

    /** The driver (the other party) publishes a trip along ROUTE over HTTP with its own token. */
    static JsonObject startTrip(Profile driver, String extraJson) throws IOException {
        // The route's first leg from the directions service, as the driver's app sends it.
        String p = "origin=" + ROUTE[0][0] + "," + ROUTE[0][1] + "&destination=" + ROUTE[2][0] + "," + ROUTE[2][1]
                + "&waypoints=via:" + ROUTE[1][0] + "," + ROUTE[1][1] + "&key=k";
        JsonObject leg;
        // Asks the backend's directions endpoint for origin ROUTE[0] and destination ROUTE[2] via
        // ROUTE[1], and keeps the first leg of the first route.
        try (InputStream in = new URL(srv().baseUrl() + "maps/directions/json?" + p).openStream()) {
            leg = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").get(0).getAsJsonObject();
        }
        // The body embeds that leg, the encoded ROUTE, an immediate start and fixed Paris zip
        // codes; extraJson goes just before the closing brace, so it must be empty or begin with a
        // comma.
        JsonObject trip = JsonParser.parseString(http(driver, "POST", "trip/start",
                "{\"googleDirections\":" + leg + ",\"googlePolyline\":\"" + encode(ROUTE) + "\",\"activeAfter\":0,\"startCity\":\"Paris\",\"startZipCode\":\"75004\","
                        + "\"endCity\":\"Paris\",\"endZipCode\":\"75016\"" + extraJson + "}")).getAsJsonObject();
        // Recorded so that stopApp ends the trip after the test.
        trips.put(driver, str(trip, "id"));
        return trip;
    }

    /** A call to the backend stand-in on the app's DralaVikService paths, as the given account. */
    static String http(Profile who, String method, String path, String body) throws IOException {
        // Paths lie under api/ of the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(srv().baseUrl() + "api/" + path).openConnection();
        c.setRequestMethod(method);
        // The account's bearer token, so the backend acts as that user.
        c.setRequestProperty("Authorization", "Bearer " + who.getAuthToken());
        c.setRequestProperty("Content-Type", "application/json");
        // A body is written only when given; the accept and reject calls pass null and send none.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // Codes below 400 read the response stream and others the error stream; a null stream
        // reads as an empty string.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Any 4xx or 5xx answer becomes an IOException carrying the code and body.
            if (code >= 400) throw new IOException(code + " " + text);
            return text;
        }
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            // Coordinates rounded to 1e-5 degrees: 48.8566 becomes 4885660.
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            // Each point is stored as its difference from the previous one, latitude then
            // longitude; the first point's differences are taken from zero.
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                // Shifts left one bit and inverts negatives, so the sign ends up in the lowest
                // bit: -1 becomes ~(-2) = 1, and 17 becomes 34.
                v = v < 0 ? ~(v << 1) : v << 1;
                // Emits 5-bit chunks, low bits first, each with 0x20 set to say more follow and 63
                // added to make it printable: 34 gives (0x20 | 2) + 63 = 97, 'a', leaving 1.
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                // The last chunk has no 0x20 bit: 1 + 63 = 64, '@', so a difference of 17 encodes
                // as "a@".
                sb.append((char) (v + 63));
            }
            // The next point's differences are taken from this point's rounded values.
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}
