/*
 * Checks that an app process that starts with nothing in memory rebuilds, from the backend, the
 * trip, accepted request or published destination of the signed-in user. Each test first creates
 * that state over HTTP, using helpers shared with PedestrianTest. It then opens the home screen at
 * a given position and polls until the matching fragment or view appears. Finally it checks that
 * the TripManager singleton holds the same trip id, request id or destination address.
 */
package com.dralavik.drd.ui.home;

import android.app.Activity;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.home.fragments.PedestrianFragment;
import com.dralavik.drd.ui.home.fragments.drivertrip.DriverTripFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dralavik.drd.ui.home.PedestrianTest.WAIT;
import static com.dralavik.drd.ui.home.PedestrianTest.fragment;
import static com.dralavik.drd.ui.home.PedestrianTest.http;
import static com.dralavik.drd.ui.home.PedestrianTest.startAt;
import static com.dralavik.drd.ui.home.PedestrianTest.startTrip;
import static com.dralavik.drd.ui.home.PedestrianTest.str;
import static com.dralavik.drd.ui.home.PedestrianTest.text;
import static com.dralavik.drd.ui.home.PedestrianTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** After a restart the app rebuilds the active trip from the backend's state (the app starts with nothing in memory). */
@RunWith(RobolectricTestRunner.class)
public class RestoreTripTest {

    @Before
    public void before() throws Exception {
        // Each test must begin with nothing in memory, or the restore path would not be the one
        // putting the trip there.
        TestSupport.freshProcess();
    }

    @After
    public void after() throws Exception {
        PedestrianTest.stopApp();
    }

    @Test
    public void driversActiveTripIsRestoredOnTheTripScreen() throws Exception {
        Profile driver = TestSupport.signUp("restore-d@x.fr", 1);
        // The trip exists only on the backend before the app opens, and its id is kept to compare
        // with what the app rebuilds.
        String tripId = str(startTrip(driver, ""), "id");

        // The app opens only after all backend state is in place, so whatever it shows about the
        // trip must come from restoring it.
        Activity home = startAt(48.8566, 2.3522);

        assertTrue(TestSupport.waitFor(WAIT, () -> fragment(home) instanceof DriverTripFragment));
        assertEquals(tripId, TripManager.getInstance(TripManager.class).getTrip().getId());
    }

    @Test
    public void pedestriansAcceptedRequestIsRestoredWithItsTrip() throws Exception {
        Profile driver = TestSupport.signUp("restore-rd@x.fr", 1);
        String tripId = str(startTrip(driver, ""), "id");
        Profile ped = TestSupport.signUp("restore-rp@x.fr", 2);
        // The pedestrian joins over HTTP and the driver then accepts, which leaves an accepted
        // request that the app must rebuild along with its trip.
        String requestId = str(com.google.gson.JsonParser.parseString(http(ped, "POST", "request/join?tripId=" + tripId, null)).getAsJsonObject(), "id");
        http(driver, "PUT", "request/accept?requestId=" + requestId, null);

        Activity home = startAt(48.8601, 2.3401);

        // The restored request's screen takes the next fix and the next trips update.
        assertTrue(TestSupport.waitFor(WAIT, () -> PedestrianTest.fix(48.8601, 2.3401) && visible(home, R.id.i_trip_user_text_status_message)
                && text(home, R.id.i_trip_user_text_status_message).contains("Test D.")));
        // For an accepted request that is not yet boarded, the right-hand action button offers the
        // boarded step.
        assertEquals(home.getString(R.string.boarded), text(home, R.id.i_trip_user_button_right_action));
        assertEquals(requestId, TripManager.getInstance(TripManager.class).getTripRequest().getId());
    }

    @Test
    public void pedestriansPublishedDestinationIsRestored() throws Exception {
        Profile ped = TestSupport.signUp("restore-p@x.fr", 2);
        http(ped, "POST", "pedestrian/destination/add",
                "{\"address\":\"10 Rue de Passy, Paris\",\"latitude\":48.8575,\"longitude\":2.2840,\"zipCode\":\"75016\",\"city\":\"Paris\",\"activeAfter\":0}");

        Activity home = startAt(48.8601, 2.3401);

        // Waiting on the published-destination container, then checking the fragment type and the
        // stored address, ties the screen to the restored data.
        assertTrue(TestSupport.waitFor(WAIT, () -> visible(home, R.id.f_pedestrian_destination_published_container)));
        assertTrue(fragment(home) instanceof PedestrianFragment);
        assertEquals("10 Rue de Passy, Paris", TripManager.getInstance(TripManager.class).getPedestrianDestination().getAddress());
    }
}
