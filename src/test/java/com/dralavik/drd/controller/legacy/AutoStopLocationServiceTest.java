/*
 * Drives the app's location service through Robolectric. Each test clears leftover statics and
 * grants location, signs users up on the backend that TestSupport.server() reads, and opens home
 * from the launcher. It then builds the AutoStopLocationService that home asked to start. The
 * tests check that a GPS fix reaches the backend and brings a nearby driver onto the map, that in
 * the background the service drops its listener after about half an hour and stops from its
 * notification, and that removing the task cancels the destination and logging out stops the
 * service.
 */
package com.dralavik.drd.controller.legacy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.request.AllGeoPointsForm;
import com.dralavik.drd.controller.network.request.LatLngForm;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.about.AboutActivity_;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.dralavik.drd.ui.intro.SplashActivity_;
import com.dralavik.drd.ui.home.fragments.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoStopLocationServiceTest {

    @Test
    public void startedAfterTheLocationCheckItSendsTheFixesAndShowsTheDriversAround() throws Exception {
        Application app = prepareLocation();
        Profile driver = TestSupport.signUp("asl-driver@test.fr", Profile.MODE_DRIVER);
        // The driver reports a position near the pedestrian's coming fix, so the backend has a
        // driver to return around that point.
        ApiManager.getInstance().getDralaVikService().getAllGeoPoints(AllGeoPointsForm.builder()
                .latLngForm(new LatLngForm(48.8570, 2.3530)).build()).execute();
        // The pedestrian signs up last, so UserManager holds the pedestrian when home opens.
        Profile pedestrian = TestSupport.signUp("asl-ped@test.fr", Profile.MODE_PEDESTRIAN);
        Activity home = openHome(app);

        ServiceController<AutoStopLocationService> service = startedService(app);
        try {
            simulateFix(app, 48.8566, 2.3522);
            // The driver's marker at its reported point shows that the fix reached the backend and
            // the answer reached the map; the wait gives those background calls up to 20 seconds.
            assertTrue(TestSupport.waitFor(20000, () -> markerAt(map(home).getMarkers(), 48.8570, 2.3530)));
            // The last location the backend stored for the pedestrian must match the simulated fix
            // within 1e-6 degrees.
            assertEquals(48.8566, lastLocation(pedestrian).get("latitude").getAsDouble(), 1e-6);
        } finally {
            // Destroying in finally tears the service down even when an assertion fails.
            service.destroy();
        }
    }

    @Test
    public void inTheBackgroundItRunsInTheForegroundStopsListeningAfterHalfAnHourAndTurnsOffFromItsNotification() throws Exception {
        Application app = prepareLocation();
        TestSupport.signUp("asl-bg@test.fr", Profile.MODE_PEDESTRIAN);
        ActivityController<? extends Activity> home = homeController(app);
        ServiceController<AutoStopLocationService> service = startedService(app);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A registered listener shows that the service gets location updates before the app
            // goes to the background.
            assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
            // Pausing and stopping home puts the app in the background before the notification and
            // the timeout are checked.
            home.pause().stop();

            Notification running = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals(app.getString(R.string.dralavik_is_running), running.extras.getString(Notification.EXTRA_TEXT));
            // Idling the main looper runs its delayed tasks: after 29 minutes the listener is
            // still there and by 31 it is gone, so the cutoff falls between the two.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

            // The notification's first action is the turn-off button; its saved pending intent
            // goes in as a second start command (startId 2) and must make the service stop itself.
            Notification.Action turnOff = running.actions[0];
            assertEquals(app.getString(R.string.turn_off), turnOff.title.toString());
            service.withIntent(shadowOf(turnOff.actionIntent).getSavedIntent()).startCommand(0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void removingTheTaskCancelsThePedestriansDestinationAndLoggingOutStopsTheService() throws Exception {
        Application app = prepareLocation();
        TestSupport.signUp("asl-task@test.fr", Profile.MODE_PEDESTRIAN);
        Address place = new Address();
        place.setAddress("Gare de Lyon");
        place.setLatitude(48.8443);
        place.setLongitude(2.3744);
        PedestrianDestination destination = ApiManager.getInstance().addPedestrianDestination(new PedestrianDestination(place, 0));
        SingletonManager.getInstance(TripManager.class).setPedestrianDestination(destination);
        ActivityController<? extends Activity> home = homeController(app);
        ServiceController<AutoStopLocationService> service = startedService(app);
        try {
            // onTaskRemoved is called directly with a null intent; the service must then start
            // CancelTripService and stop itself.
            service.get().onTaskRemoved(null);
            Intent cancel = shadowOf(app).getNextStartedService();
            assertEquals(CancelTripService.class.getName(), cancel.getComponent().getClassName());
            // The cancel service is built and its onHandleIntent called on this thread, so the
            // backend call ends before the state is checked.
            Robolectric.buildService(CancelTripService.class, cancel).create().get().onHandleIntent(cancel);
            // The backend's record for the destination, found by its id, must now be in state
            // CANCELED.
            assertEquals("CANCELED", TestSupport.server().destinations().get(destination.getId()).get("state").getAsString());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            service.destroy();
        }

        // After the service is destroyed, logging out from the about screen must still send a stop
        // request for it.
        Activity about = TestSupport.open(new Intent(app, AboutActivity_.class));
        about.findViewById(R.id.a_about_text_logouts).performClick();
        assertEquals(AutoStopLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static Application prepareLocation() throws Exception {
        TestSupport.freshProcess(); // an earlier test's application may still own the location source
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and enables GPS on the shadow LocationManager, which
        // simulateFix later feeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return app;
    }

    private static Activity openHome(Application app) throws Exception {
        // Follows each activity the launcher screen starts, waiting up to 5 seconds for each, and
        // returns the one left showing.
        Activity splash = TestSupport.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return TestSupport.follow(splash, 5000);
    }

    /** Home, opened from the launcher as after a restart, kept with its controller to send it to the background. */
    private static ActivityController<? extends Activity> homeController(Application app) throws Exception {
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Waits up to 5 seconds for the splash to start its next activity, then pauses and stops
        // the splash as Android does when leaving it.
        TestSupport.waitFor(5000, () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        splash.pause().stop();
        // Home is built from the intent the splash started and its controller is kept, which the
        // background test needs to pause and stop it.
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        // One second of idling runs home's start-up tasks before the started service is looked up.
        TestSupport.idle(1000);
        return home;
    }

    /** The service the home screen started, created and started as Android would. */
    private static ServiceController<AutoStopLocationService> startedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoStopLocationService.class.getName(), started.getComponent().getClassName());
        while (shadowOf(app).getNextStartedService() != null) ; // the same start, repeated by onResume
        // Draining the queue lets a later getNextStartedService, as in the task test, see only new
        // starts; the service is created and given startId 1.
        return Robolectric.buildService(AutoStopLocationService.class, started).create().startCommand(0, 1);
    }

    private static void simulateFix(Application app, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static com.google.android.gms.maps.GoogleMap map(Activity home) {
        // The map comes from the MapFragment inside home, found by its layout id.
        return ((MapFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.a_home_layout_map_fragment)).getGoogleMap();
    }

    private static boolean markerAt(List<Marker> markers, double lat, double lng) {
        // Positions match within 1e-6 degrees, about a tenth of a meter, to allow for
        // floating-point rounding.
        for (Marker m : markers) if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return true;
        return false;
    }

    private static JsonObject lastLocation(Profile user) {
        try {
            return TestSupport.server().users().get(user.getId()).getAsJsonObject("_lastLocation");
        } catch (java.io.IOException e) {
            // An IOException from reaching the server becomes an AssertionError, which fails the
            // test with the cause attached.
            throw new AssertionError(e);
        }
    }
}
