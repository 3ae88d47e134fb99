/*
 * Runs the app as a driver under Robolectric while the pedestrian side is played by direct HTTP
 * calls to a local test server, then checks both the screens and the server's stored trips,
 * requests, reviews and users. setUp grants permissions and places a first GPS fix. openHome
 * launches from the launcher intent, builds the home activity and the location service by hand,
 * and waits for the service's restore step. startTrip then selects a destination to reach the trip
 * fragment. driveTo feeds fixes along a straight route, and keeps its progress in driven so that
 * later calls continue from there; tearDown destroys what openHome built.
 */
package com.dralavik.drd.ui.home.drivertrip;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.controller.operation.GetWalletOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.balance.HopStoreActivity;
import com.dralavik.drd.ui.balance.LotteryActivity;
import com.dralavik.drd.ui.cash_out.CashOutActivity;
import com.dralavik.drd.ui.home.HomeActivity;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.dralavik.drd.ui.home.fragments.DriverFragment;
import com.dralavik.drd.ui.home.fragments.DriverTripResultFragment;
import com.dralavik.drd.ui.home.fragments.RateUserFragment;
import com.dralavik.drd.ui.home.fragments.drivertrip.DriverTripFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import backend.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driver mode: the home screen, proposing rides, driving a trip, ride requests and reviews, as the driver uses them, against the backend stand-in (the pedestrian played over HTTP). */
@RunWith(RobolectricTestRunner.class)
public class DriverTripTest {
    // Hôtel de Ville to Gare du Nord: the stand-in's route is a straight 2.7 km line north.
    static final double FROM_LAT = 48.8567, FROM_LNG = 2.3522, TO_LAT = 48.8809, TO_LNG = 2.3553;

    /**
     * Set in setUp and used for permissions, for reading started activities and services, and for
     * shared preferences.
     */
    Application app;
    /**
     * The shadowed location manager through which every simulated fix passes.
     */
    LocationManager locations;
    /**
     * The home activity that openHome opened; current() reads its fragment container.
     */
    Activity home;
    /**
     * Kept so that tearDown can take the activity through pause, stop and destroy.
     */
    ActivityController<HomeActivity_> homeController;
    /**
     * Route steps already driven, out of 9. driveTo starts from the next step, so successive calls
     * move forward without replaying earlier fixes.
     */
    int driven;
    /**
     * Built by hand in openHome, because Robolectric only records a started service and does not
     * run it; tearDown destroys it.
     */
    ServiceController<AutoStopLocationService> locationService;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's location and phone-call code runs without asking for
        // permission; CALL_PHONE lets the call icons start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so that location counts as available whichever provider the
        // app asks for.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A first fix at the route's start, placed before any app code runs, so a last known
        // location already exists.
        move(FROM_LAT, FROM_LNG);
    }

    @Test
    public void drivingMovesTheTripSendsItsDistanceAndArrivalEndsIt() throws Exception {
        Profile driver = startTrip("drive-arrive@example.com");
        DriverTripFragment trip = (DriverTripFragment) current();
        TextView timer = trip.getView().findViewById(R.id.i_driver_trip_text_duration);
        // Waits for the timer's first text so that the later check for a change compares against a
        // real starting value.
        assertTrue(TestSupport.waitFor(3000, () -> timer.getText().length() > 0));
        String started = timer.getText().toString();

        // 0.6 × 9 rounds to 5 steps, about 1.5 km of the 2.7 km route, so the distance text begins
        // with "1.".
        driveTo(0.6);
        TextView distance = trip.getView().findViewById(R.id.i_driver_trip_text_distance);
        assertTrue(TestSupport.waitFor(3000, () -> distance.getText().toString().startsWith("1.")));
        // Driving alone, the distance and the time are in sight and running; the ride-sharing box is not.
        assertTrue(distance.isShown() && timer.isShown() && !started.equals(timer.getText().toString()));
        // The distance view's parent holds the value first and the unit second.
        assertEquals("km", TestSupport.texts((View) distance.getParent()).get(1));
        assertTrue(!trip.getView().findViewById(R.id.f_driver_trip_image_drop_off).isShown());

        // The remaining steps, 6 to 9, reach the destination, which ends the trip.
        driveTo(1.0);

        JsonObject ended = onlyTrip(driver);
        assertEquals("ENDED", ended.get("tripState").getAsString());
        // The distance is read as an int, so the 2.7 km route is expected as 2.
        assertEquals(2, ended.get("distanceKm").getAsInt());
        assertTrue(TestSupport.waitFor(3000, () -> current() instanceof DriverTripResultFragment));
    }

    @Test
    public void cancellingFromTheAddressBarCancelsTheTripOnTheBackend() throws Exception {
        Profile driver = startTrip("drive-cancel@example.com");

        // The address bar's action icon cancels the trip; the result fragment follows and the
        // backend marks the trip CANCELED.
        current().getView().findViewById(R.id.i_address_bar_image_action).performClick();

        assertTrue(TestSupport.waitFor(8000, () -> current() instanceof DriverTripResultFragment));
        assertEquals("CANCELED", onlyTrip(driver).get("tripState").getAsString());
    }

    @Test
    public void theResultShowsTheTripAndSharesItsPictureByMail() throws Exception {
        startTrip("drive-result@example.com");
        driveTo(1.0);
        assertTrue(TestSupport.waitFor(5000, () -> current() instanceof DriverTripResultFragment));
        View result = current().getView();

        // The result screen shows the full 2.7 km covered by the nine steps.
        assertEquals(List.of("2.7", "km"), TestSupport.texts((View) result.findViewById(R.id.i_driver_trip_text_distance).getParent()));
        assertEquals(List.of("Facebook", "Twitter", "E-mail"), TestSupport.texts((View) result.findViewById(R.id.f_driver_trip_result_image_fb_share).getParent()));
        result.findViewById(R.id.f_driver_trip_result_image_email_share).performClick();

        // Sharing goes through a chooser, and the real send intent is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("shared_image.png"));
    }

    @Test
    public void navigationHandOffWithoutWazeSaysSoAndTheChooserClosesFromItsCloseButton() throws Exception {
        startTrip("drive-nav@example.com");
        View trip = current().getView();
        View chooser = trip.findViewById(R.id.f_driver_trip_layout_third_party_nav);
        assertEquals(View.VISIBLE, chooser.getVisibility());

        // With no Waze app installed on the test device, the app reports it with a toast.
        trip.findViewById(R.id.i_third_party_nav_image_waze).performClick();
        assertEquals("Can't find Waze app", ShadowToast.getTextOfLatestToast());
        // The "navigation" preference stays at its -1 default, so no navigation choice was saved,
        // and the chooser closes anyway.
        assertEquals(-1, app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("navigation", -1));
        assertEquals(View.GONE, chooser.getVisibility());

        TestSupport.idle(300);
        // The GPS icon reopens the chooser, and its close text then hides it again.
        trip.findViewById(R.id.f_driver_trip_image_gps).performClick();
        assertEquals(View.VISIBLE, chooser.getVisibility());
        TestSupport.idle(300);
        trip.findViewById(R.id.i_third_party_nav_text_close).performClick();
        assertEquals(View.GONE, chooser.getVisibility());
    }

    @Test
    public void aRideRequestIsAcceptedThePedestrianBoardsAndTheDriverIsRewarded() throws Exception {
        // The pedestrian stands 0.001 degree north of the start, roughly 110 m away, and is signed
        // up before the driver.
        Profile ped = pedestrianAt("ride-ped@example.com", FROM_LAT + 0.001, FROM_LNG);
        Profile driver = startTrip("ride-driver@example.com");
        String trip = onlyTrip(driver).get("id").getAsString();
        View screen = current().getView();

        // The join goes straight to the backend; the driver's app has to learn of it before the
        // accept button shows, hence the long wait.
        assertEquals(200, call(ped.getAuthToken(), "POST", "request/join?tripId=" + trip));
        View accept = screen.findViewById(R.id.i_trip_request_button_accept);
        assertTrue(TestSupport.waitFor(15000, accept::isShown));
        accept.performClick();
        // Accepting from the card must reach the backend as an ACCEPTED request.
        assertTrue(TestSupport.waitFor(5000, () -> "ACCEPTED".equals(requestState(trip))));

        // The pedestrian reports boarding; the driver's app then shows the rate panel and an
        // on-board dialog.
        assertEquals(200, call(ped.getAuthToken(), "PUT", "request/borded?requestId=" + onlyRequest(trip).get("id").getAsString()));
        View rate = screen.findViewById(R.id.f_driver_trip_rate_pedestrian);
        assertTrue(TestSupport.waitFor(15000, rate::isShown));
        assertEquals("The pedestrian is on board. Have a nice ride!", dialogMessage());

        driveTo(0.6);
        // Driving part of the route with the pedestrian aboard is what makes the backend mark the
        // request driverRewarded.
        assertTrue(TestSupport.waitFor(5000, () -> onlyRequest(trip).has("driverRewarded")));
        // The 500 reward is checked both in the server's user record and in the app's profile, so
        // the app must have refreshed its copy.
        assertEquals(500, TestSupport.server().users().get(driver.getId()).get("hopizCriedit").getAsInt());
        assertEquals(500, UserManager.getProfile().getHopizCount());
        View banner = screen.findViewById(R.id.f_driver_trip_layout_congratulations);
        assertTrue(TestSupport.waitFor(3000, banner::isShown));
        assertEquals("Congratulations, you picked up a pedestrian!", TestSupport.texts(banner).get(0));
        // The pedestrian still aboard, the ride-sharing box and its drop-off are in sight.
        assertTrue(screen.findViewById(R.id.f_driver_trip_image_drop_off).isShown());
    }

    @Test
    public void afterTheTripTheDriverRatesTheBoardedPedestrianAndTheReviewReachesTheBackend() throws Exception {
        Profile ped = pedestrianAt("rate-ped@example.com", FROM_LAT + 0.001, FROM_LNG);
        Profile driver = startTrip("rate-driver@example.com");
        String trip = onlyTrip(driver).get("id").getAsString();
        // Puts the ride in the boarded state before any driving, so the end of the trip has a
        // boarded pedestrian to rate.
        boardedRide(ped, driver, trip);

        driveTo(1.0);
        assertTrue(TestSupport.waitFor(5000, () -> current() instanceof DriverTripResultFragment));
        // Submitting on the result screen leads to the rating screen for the boarded pedestrian.
        current().getView().findViewById(R.id.f_driver_trip_result_button_submit).performClick();
        assertTrue(TestSupport.waitFor(3000, () -> current() instanceof RateUserFragment));
        View rating = current().getView();
        // Submitting with no stars set is refused with a dialog.
        rating.findViewById(R.id.f_rate_user_button_submit).performClick();
        assertEquals("Please give a rating from 1 to 5 stars.", dialogMessage());
        TestSupport.idle(300);
        ((RatingBar) rating.findViewById(R.id.f_rate_user_ratingbar_rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.f_rate_user_edit_text)).setText("Punctual");
        rating.findViewById(R.id.f_rate_user_button_submit).performClick();

        assertTrue(TestSupport.waitFor(5000, () -> !(current() instanceof RateUserFragment)));
        List<JsonObject> reviews = TestSupport.server().reviews();
        // The last stored review is taken to be the one just sent.
        JsonObject review = reviews.get(reviews.size() - 1);
        assertEquals(trip, review.get("tripId").getAsString());
        assertEquals(ped.getId(), review.get("userId").getAsString());
        assertEquals(driver.getId(), review.get("reporterId").getAsString());
        assertEquals(4, review.get("rank").getAsInt());
        assertEquals("Punctual", review.get("text").getAsString());
        // Ending the trip with the pedestrian aboard also stamps the request with arrivedAt.
        assertTrue(onlyRequest(trip).has("arrivedAt"));
    }

    @Test
    public void duringTheRideTheRatePanelSendsTheReviewOfThePedestrian() throws Exception {
        Profile ped = pedestrianAt("panel-ped@example.com", FROM_LAT + 0.001, FROM_LNG);
        Profile driver = startTrip("panel-driver@example.com");
        String trip = onlyTrip(driver).get("id").getAsString();
        boardedRide(ped, driver, trip);

        View screen = current().getView();
        // Clicking the panel during the ride brings up the rating controls inside the trip screen
        // itself.
        screen.findViewById(R.id.f_driver_trip_rate_pedestrian).performClick();
        ((RatingBar) screen.findViewById(R.id.f_rate_user_ratingbar_rating)).setRating(5);
        ((EditText) screen.findViewById(R.id.f_rate_user_edit_text)).setText("Friendly");
        TestSupport.idle(300);
        screen.findViewById(R.id.f_rate_user_button_submit).performClick();

        StandInServer server = TestSupport.server();
        // Reviews are matched by trip id, so reviews from other trips on the server are ignored.
        assertTrue(TestSupport.waitFor(5000, () -> server.reviews().stream().anyMatch(r -> trip.equals(r.get("tripId").getAsString()))));
        JsonObject review = server.reviews().stream().filter(r -> trip.equals(r.get("tripId").getAsString())).findFirst().get();
        assertEquals(ped.getId(), review.get("userId").getAsString());
        assertEquals(driver.getId(), review.get("reporterId").getAsString());
        assertEquals(5, review.get("rank").getAsInt());
        assertEquals("Friendly", review.get("text").getAsString());
    }

    @Test
    public void theDriverRejectsARequestThenCallsAndCancelsAnAcceptedOne() throws Exception {
        Profile ped = pedestrianAt("reject-ped@example.com", FROM_LAT + 0.001, FROM_LNG);
        Profile driver = startTrip("reject-driver@example.com");
        String trip = onlyTrip(driver).get("id").getAsString();
        View screen = current().getView();
        View card = screen.findViewById(R.id.i_trip_request_container);

        // The first request is rejected from its card, after which the card must hide.
        call(ped.getAuthToken(), "POST", "request/join?tripId=" + trip);
        assertTrue(TestSupport.waitFor(15000, card::isShown));
        screen.findViewById(R.id.i_trip_request_button_reject).performClick();
        assertTrue(TestSupport.waitFor(5000, () -> "REJECTED".equals(requestState(trip))));
        assertTrue(TestSupport.waitFor(3000, () -> !card.isShown()));

        // A second join makes a new request; onlyRequest returns the last match, so the states
        // checked from here on refer to this one.
        call(ped.getAuthToken(), "POST", "request/join?tripId=" + trip);
        assertTrue(TestSupport.waitFor(15000, card::isShown));
        screen.findViewById(R.id.i_trip_request_button_accept).performClick();
        View cancel = screen.findViewById(R.id.i_trip_request_button_cancel);
        assertTrue(TestSupport.waitFor(5000, cancel::isShown));
        // The call icon dials the number that pedestrianAt gave the pedestrian.
        screen.findViewById(R.id.i_trip_request_image_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0612345678", dial.getData().toString());

        TestSupport.idle(300);
        cancel.performClick();
        // Cancelling after acceptance is its own backend state, distinct from REJECTED.
        assertTrue(TestSupport.waitFor(5000, () -> "CANCELED_AFTER_ACCEPTED".equals(requestState(trip))));
        assertTrue(TestSupport.waitFor(3000, () -> !card.isShown()));
    }

    @Test
    public void aPedestrianSeenOnTheMapIsProposedARideCalledAndPickedUp() throws Exception {
        final double SEEN = FROM_LAT + 0.003; // apart from the other tests' pedestrians, who stay on the backend
        Profile ped = pedestrianAt("map-ped@example.com", SEEN, FROM_LNG);
        // The published destination is what lets the map offer this pedestrian to the driver.
        assertEquals(200, call(ped.getAuthToken(), "POST", "pedestrian/destination/add",
                "{\"address\":\"Gare du Nord\",\"latitude\":" + TO_LAT + ",\"longitude\":" + TO_LNG + ",\"zipCode\":\"75010\",\"city\":\"Paris\"}"));
        Profile driver = openHome(TestSupport.signUp("map-driver@example.com", Profile.MODE_DRIVER));
        GoogleMap map = ((HomeActivity) home).getMapView().getGoogleMap();
        // The nearest pedestrian with a destination is picked out on the map by itself.
        assertTrue(TestSupport.waitFor(10000, () -> markerAt(map, SEEN) != null && markerAt(map, SEEN).getSnippet() != null));
        View screen = current().getView();
        View proposition = screen.findViewById(R.id.layoutPedestrianRequest);

        // Clicking the marker opens the proposition with the pedestrian's name and the
        // destination's zip code and city.
        map.performMarkerClick(markerAt(map, SEEN));
        assertTrue(TestSupport.waitFor(5000, proposition::isShown));
        List<String> shown = TestSupport.texts(proposition);
        assertTrue(shown.toString(), shown.contains("Test P.") && shown.contains("75010 Paris"));
        screen.findViewById(R.id.layoutCallPedestrian).performClick();
        assertEquals("tel:0612345678", shadowOf(app).getNextStartedActivity().getData().toString());
        TestSupport.idle(300);
        // Cancel hides the proposition and brings back the balance layout.
        screen.findViewById(R.id.btnCancel).performClick();
        assertTrue(screen.findViewById(R.id.layoutUserBalance).isShown() && !proposition.isShown());

        map.performMarkerClick(markerAt(map, SEEN));
        assertTrue(TestSupport.waitFor(5000, proposition::isShown));
        // Creating a trip from the proposition links the new trip to the pedestrian's destination.
        screen.findViewById(R.id.btnCreateTrip).performClick();
        assertTrue(TestSupport.waitFor(10000, () -> current() instanceof DriverTripFragment));
        // Takes the first destination id the server holds and expects the driver's trip to point
        // at it.
        String destination = TestSupport.server().destinations().keySet().iterator().next();
        assertEquals(destination, onlyTrip(driver).get("pedestrianDestinationId").getAsString());
    }

    @Test
    public void aCommunityPushFromAPedestrianOpensTheNetworkProposition() throws Exception {
        Profile ped = pedestrianAt("push-ped@example.com", FROM_LAT + 0.002, FROM_LNG);
        openHome(TestSupport.signUp("push-driver@example.com", Profile.MODE_DRIVER));
        // The bundle carries push fields as key strings; SENDER_LOCATION is latitude and longitude
        // separated by a space.
        Bundle push = new Bundle();
        push.putString("PUSH_TYPE", "NOTIFY_COMMUNITY");
        push.putString("SENDER_ID", ped.getId());
        push.putString("MODE", "DRIVER");
        push.putString("DIRECTION", "H_W");
        push.putString("SENDER_LOCATION", (FROM_LAT + 0.002) + " " + FROM_LNG);
        // The bundle is parsed and shown through the manager directly, with no messaging service
        // involved.
        NotificationsManager.getInstance(NotificationsManager.class).showNotification(app, NotificationsManager.parsePushNotification(push), true);

        View screen = current().getView();
        assertTrue(TestSupport.waitFor(5000, screen.findViewById(R.id.layoutPedestrianRequest)::isShown));
        List<String> shown = TestSupport.texts(screen);
        assertTrue(shown.toString(), shown.contains("A member of your network is looking for a ride") && shown.contains("Test P."));
        GoogleMap map = ((HomeActivity) home).getMapView().getGoogleMap();
        // The marker at the sender's latitude is titled with the sender's name.
        assertEquals("Test P. wants to go here", markerAt(map, FROM_LAT + 0.002).getTitle());
    }

    @Test
    public void theDashboardShowsTheDriversCountsAndOpensStoreLotteryAndPayments() throws Exception {
        Profile driver = TestSupport.signUp("dash-driver@example.com", Profile.MODE_DRIVER);
        assertEquals(200, call(driver.getAuthToken(), "POST", "favorites/add",
                "{\"iconName\":\"FAV_ICO_HOME\",\"address\":\"Gare du Nord, Paris\",\"latitude\":" + TO_LAT + ",\"longitude\":" + TO_LNG + "}"));
        // Counted before the home screen opens, because the connected-users message is expected to
        // show this number of active trips.
        long active = TestSupport.server().trips().values().stream().filter(t -> "ACTIVE".equals(t.get("tripState").getAsString())).count();
        openHome(driver);
        View screen = current().getView();

        TextView connected = screen.findViewById(R.id.f_driver_text_top_info_message);
        assertTrue(TestSupport.waitFor(5000, () -> (active + " DralaVik users connected").equals(connected.getText().toString())));
        // A newly signed-up driver shows zero hopiz and zero lottery tickets.
        assertEquals(Arrays.asList("0", "hopiz", "Payments", "0", "lottery tickets"), TestSupport.texts(screen.findViewById(R.id.layoutUserBalance)));
        // A driver's first home openings show the orange box that asks for a destination.
        assertEquals(List.of("Enter your destination"), TestSupport.texts(screen.findViewById(R.id.l_orange_info_box_container)));
        // The balance text opens the store, the lottery text opens the lottery, and the balance
        // layout opens cash-out.
        opens(HopStoreActivity.class, screen.findViewById(R.id.f_driver_text_balanace));
        opens(LotteryActivity.class, screen.findViewById(R.id.f_driver_text_lottery));
        opens(CashOutActivity.class, screen.findViewById(R.id.f_driver_layout_balance));

        // The wallet operation is run directly, and its result appears as a dialog.
        new GetWalletOperation(GetWalletOperation.class, home).executeAsync();
        assertTrue(TestSupport.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View wallet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The balance, then the earning rule of the place the driver is in (Paris, not Saint-Denis).
        assertEquals("Your current balance is 0.0€.\n\n5 € tous les 10 trajets partagés",
                ((TextView) wallet.findViewById(R.id.textViewDialogMessage)).getText().toString());
        // The info text in the wallet dialog also leads to cash-out.
        opens(CashOutActivity.class, wallet.findViewById(R.id.textViewDialogInfoText));
    }

    @After
    public void tearDown() {
        // What the test started leaves the process-wide event bus, as Android would end it.
        if (locationService != null) locationService.destroy();
        // The lifecycle steps run in Android's order, so the activity's own teardown code runs.
        if (homeController != null) homeController.pause().stop().destroy();
    }

    // ---------------------------------------------------------------- helpers

    /** A driver signed up, the app opened from its launcher, the location service running and a trip started as the address selector does. */
    Profile startTrip(String email) throws Exception {
        // startTrip builds on openHome, then creates the trip.
        Profile driver = openHome(TestSupport.signUp(email, Profile.MODE_DRIVER));
        ((DriverFragment) current()).onAddressSelected(new Address(null, "Gare du Nord, Paris", TO_LAT, TO_LNG, "75010", "Paris"), 0, false);
        // Calling onAddressSelected directly skips the address search UI; the trip fragment
        // appearing shows that the trip started.
        assertTrue(TestSupport.waitFor(10000, () -> current() instanceof DriverTripFragment));
        return driver;
    }

    /** A driver signed up, the app opened from its launcher and the location service running, past its first send. */
    Profile openHome(Profile driver) throws Exception {
        // The launcher intent opens the splash activity, which in turn starts the home activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = TestSupport.open(launcher);
        assertTrue(TestSupport.waitFor(5000, () -> shadowOf(splash).peekNextStartedActivity() != null));
        // Built from the intent the splash started, so it gets that intent's extras; setup() runs
        // create, start and resume.
        homeController = Robolectric.buildActivity(HomeActivity_.class, shadowOf(splash).getNextStartedActivity()).setup();
        home = homeController.get();
        // The next recorded service must be the location service; it is then created and given a
        // start command by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoStopLocationService.class.getName(), service.getComponent().getClassName());
        locationService = Robolectric.buildService(AutoStopLocationService.class, service).create().startCommand(0, 1);
        // A fresh fix, now that the service exists, so it has a position to send.
        move(FROM_LAT, FROM_LNG);
        // The service's first send asks for the restore of an earlier trip; it sends again once that is done.
        Field restore = AutoStopLocationService.class.getDeclaredField("restoreTripDataCalled");
        restore.setAccessible(true);
        assertTrue(TestSupport.waitFor(10000, () -> restoreState(restore) == 2));
        return driver;
    }

    short restoreState(Field restore) {
        try {
            // Reads the short field through reflection and turns an access failure into a test
            // failure.
            return restore.getShort(locationService.get());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the driver along the route, in steps of 300 m a second apart (the app listens at most once a second), to the given fraction of it. */
    void driveTo(double fraction) {
        // Steps run from driven+1 up to round(fraction × 9). For example, driveTo(0.6) runs steps
        // 1 to 5 and a later driveTo(1.0) runs steps 6 to 9, because driven advances along with i.
        for (int i = driven + 1; i <= Math.round(fraction * 9); i++, driven++) {
            // Each step is a ninth of the route, 0.3 km of the 2.7 km.
            double f = i / 9.0;
            move(FROM_LAT + (TO_LAT - FROM_LAT) * f, FROM_LNG + (TO_LNG - FROM_LNG) * f);
            TestSupport.idle(400);
        }
        // A final pause lets the app handle the last fix before the caller checks anything.
        TestSupport.idle(1000);
    }

    void move(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // An accuracy of 5 m and a speed of 12 m/s make a precise, moving fix; the time stamps
        // mark it as current.
        l.setAccuracy(5);
        l.setSpeed(12);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to registered listeners and also keeps it as the last known
        // location.
        shadowOf(locations).simulateLocation(l);
    }

    Fragment current() {
        // Whatever fragment currently fills the home container.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.a_home_layout_fragment_container);
    }

    static JsonObject onlyTrip(Profile driver) throws IOException {
        // Returns the first server trip whose driverId matches; each test signs up a new driver,
        // so that driver has a single trip.
        for (JsonObject t : TestSupport.server().trips().values())
            if (driver.getId().equals(t.get("driverId").getAsString())) return t;
        throw new AssertionError("no trip of " + driver.getId());
    }

    /** A pedestrian signed up before the driver (so the app is the driver's), with a phone number, standing at a place the backend knows of. */
    Profile pedestrianAt(String email, double lat, double lng) throws IOException {
        Profile ped = TestSupport.signUp(email, Profile.MODE_PEDESTRIAN);
        // A phone number lets the driver's call icons dial 0612345678.
        assertEquals(200, call(ped.getAuthToken(), "PUT", "user/update", "{\"mobileNo\":\"0612345678\"}"));
        // Reporting the pedestrian's current location tells the backend where the pedestrian
        // stands.
        assertEquals(200, call(ped.getAuthToken(), "POST", "user/getAllGPSPoints",
                "{\"requestType\":\"\",\"currentLocation\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}"));
        return ped;
    }

    /** The pedestrian's request made, accepted and boarded on the backend, and seen by the driver's app on its next poll. */
    void boardedRide(Profile ped, Profile driver, String trip) throws IOException {
        // Join, accept and board all go straight to the backend without the driver's app.
        assertEquals(200, call(ped.getAuthToken(), "POST", "request/join?tripId=" + trip));
        String request = onlyRequest(trip).get("id").getAsString();
        assertEquals(200, call(driver.getAuthToken(), "PUT", "request/accept?requestId=" + request));
        assertEquals(200, call(ped.getAuthToken(), "PUT", "request/borded?requestId=" + request));
        View rate = current().getView().findViewById(R.id.f_driver_trip_rate_pedestrian);
        // The rate panel showing means the driver's app has caught up with the boarding.
        assertTrue(TestSupport.waitFor(15000, rate::isShown));
    }

    /** Touches a view as a finger would, at its centre on the screen (whatever view lies there takes it); the activity (or its generated subclass) opens. */
    void opens(Class<?> activity, View touched) {
        TestSupport.idle(300);
        int[] at = new int[2];
        touched.getLocationOnScreen(at); // the window (the activity's or a dialog's) lies at the screen's origin
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            touched.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + touched.getWidth() / 2f, at[1] + touched.getHeight() / 2f, 0));
        TestSupport.idle(100);
        String opened = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
        // The started class may be the named activity or its generated subclass with a trailing
        // underscore.
        assertTrue(opened, opened.equals(activity.getName()) || opened.equals(activity.getName() + "_"));
    }

    static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.textViewDialogMessage);
        // Falls back to the platform AlertDialog's message view when the app's own dialog layout
        // is not the one shown.
        if (message == null) message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static Marker markerAt(GoogleMap map, double lat) {
        // Markers are matched on latitude alone, within 1e-6 degree, so tests place pedestrians at
        // distinct latitudes; returns null when nothing matches.
        for (Marker m : map.getMarkers()) if (Math.abs(m.getPosition().latitude - lat) < 1e-6) return m;
        return null;
    }

    /** The (last) request on a trip, as the backend holds it now. */
    static JsonObject onlyRequest(String tripId) {
        // Keeps overwriting on each match, so the last match in the map's iteration order wins.
        JsonObject found = null;
        try {
            for (JsonObject r : TestSupport.server().requests().values())
                if (tripId.equals(r.get("tripId").getAsString())) found = r;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        if (found == null) throw new AssertionError("no request on " + tripId);
        return found;
    }

    static String requestState(String tripId) {
        return onlyRequest(tripId).get("requestState").getAsString();
    }

    /** A call to the backend stand-in as another user (the pedestrian) makes it, with that user's token. */
    static int call(String token, String method, String pathAndQuery) throws IOException {
        // Sends an empty JSON object as the body.
        return call(token, method, pathAndQuery, "{}");
    }

    static int call(String token, String method, String pathAndQuery, String body) throws IOException {
        // The test server's API base on the local machine.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        // Only non-GET methods send a body, encoded in the platform's default charset.
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes());
        }
        // Only the status code is read; the response body is left unread.
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }
}
