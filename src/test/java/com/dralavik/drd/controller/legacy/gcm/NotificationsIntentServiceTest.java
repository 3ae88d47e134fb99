/*
 * Drives NotificationsIntentService, a JobIntentService, through trip-request updates and
 * GCM/Mixpanel pushes. Each work Intent is passed straight to its onHandleWork instead of waiting
 * for the job scheduler. Every test gets its Application through freshApplication, which clears
 * JobIntentService's static enqueuer map so enqueued work reaches this application's JobScheduler.
 * After the pedestrian signs up and asks to join, the driver is signed back in with
 * UserManager.onUserAuthenticated before driver-side updates are handled. Notifications are read
 * from the shadow NotificationManager under id 107, and their action PendingIntents are unwrapped
 * into saved Intents. Those are fed to UpdateTripRequestIntentService or opened as activities, and
 * the backend state is checked through TestSupport.server().
 */
package com.dralavik.drd.controller.legacy.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.crashlytics.android.Crashlytics;
import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.PreferencesManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.service.SoundPlayerService;
import com.dralavik.drd.controller.service.UpdateTripRequestIntentService;
import com.dralavik.drd.events.trip.TripRequestUpdateEvent;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.google.android.gms.iid.InstanceID;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsIntentServiceTest {

    @Test
    public void anUnconsumedJoinRequestIsNotifiedWithASoundAndItsRejectActionRejectsIt() throws Exception {
        // The application is fetched only after the enqueuer cache is cleared, which
        // freshApplication does in that order.
        Application app = freshApplication();
        Profile driver = TestSupport.signUp("tr-driver@test.fr", Profile.MODE_DRIVER);
        // The driver starts a trip between two addresses built by place(); a second user then
        // signs up as a pedestrian and asks to join, which gives a request the backend holds.
        Trip trip = ApiManager.getInstance().startTrip(place("Gare du Nord"), place("Bastille"), null, "_p~iF~ps|U_ulLnnqC", 0, null);
        TestSupport.signUp("tr-ped@test.fr", Profile.MODE_PEDESTRIAN);
        TripRequest request = ApiManager.getInstance().requestJoinTrip(trip);
        UserManager.onUserAuthenticated(app, driver); // back on the driver's phone, no trip screen open

        // Firing the event in driver mode must enqueue work for the service. The pending job 1483
        // shows it was scheduled, but the work itself is run synchronously by runWork on an Intent
        // built like the enqueued one.
        TripRequestUpdateEvent event = new TripRequestUpdateEvent(request, trip, null, null, null, null, Profile.MODE_DRIVER);
        event.fire(app);
        TestSupport.idle(200);
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1483));
        runWork(tripUpdate(event));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(107);
        // The notification must carry the join-request text, with Accept as its first action, and
        // must start SoundPlayerService with the pedestrian-request sound as its first param.
        assertEquals(app.getString(R.string.join_request_notification_message), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Accept", shown.actions[0].title.toString());
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SoundPlayerService.class.getName(), sound.getComponent().getClassName());
        assertEquals(R.raw.request_pedestrian, sound.getIntExtra("com.dralavik.drd.controller.service.extra.PARAM1", 0));

        // The second action is the reject one. Its saved Intent is handed to
        // UpdateTripRequestIntentService, and the backend is polled for up to 5000 ms until the
        // request reads REJECTED; after that, notification 107 must be gone.
        Intent reject = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        Robolectric.buildService(UpdateTripRequestIntentService.class, reject).create().startCommand(0, 1);
        assertTrue(TestSupport.waitFor(5000, () -> "REJECTED".equals(requestState(request))));
        assertNull(shadowOf(nm).getNotification(107));

        // The next request's Accept carries that request, not the rejected one.
        TestSupport.signUp("tr-ped-next@test.fr", Profile.MODE_PEDESTRIAN);
        TripRequest next = ApiManager.getInstance().requestJoinTrip(trip);
        UserManager.onUserAuthenticated(app, driver);
        // Reusing id 107 for the next request must also replace its actions, so the
        // KEY_TRIP_REQUEST extra of Accept holds the new request's id.
        runWork(tripUpdate(new TripRequestUpdateEvent(next, trip, null, null, null, null, Profile.MODE_DRIVER)));
        Intent accept = shadowOf(shadowOf(nm).getNotification(107).actions[0].actionIntent).getSavedIntent();
        assertEquals(next.getId(), accept.<TripRequest>getParcelableExtra("KEY_TRIP_REQUEST").getId());
    }

    @Test
    public void aTokenRefreshRegistersWithGcmAndMixpanelAndAnMpMessagePushIsShownOrSaidInApp() throws Exception {
        Application app = freshApplication();
        TestSupport.signUp("gcm@test.fr", Profile.MODE_PEDESTRIAN);
        // The instance-ID listener, started with the token-refresh action, must in turn start
        // GcmRegistrationIntentService, which is then built from that exact Intent and run.
        Robolectric.buildService(GcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(GcmRegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Registration finishes asynchronously, so the test polls Mixpanel People until a push id
        // appears. It then checks that the id equals the GCM token for the sender id and that the
        // sent flag was stored in user preferences.
        MixpanelAPI.People people = MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN").getPeople();
        assertTrue(TestSupport.waitFor(5000, () -> people.getPushRegistrationId() != null));
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null), people.getPushRegistrationId());
        assertTrue(PreferencesManager.getUserPreferences(app).getBoolean("KEY_GCM_TOKEN_SENT_TO_SERVER", false));

        // An mp_message broadcast on the GCM receive action, with the app's package as its
        // category, must schedule job 1483; the same Intent is then run directly as work.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("mp_message", "Double hopiz today");
        app.sendBroadcast(push);
        TestSupport.idle(200);
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1483));
        runWork(push);
        TestSupport.idle(200);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Double hopiz today", shadowOf(nm).getNotification(107).extras.getString(Notification.EXTRA_TEXT));
        // The message must also appear in the Crashlytics log on a line starting with the service
        // name.
        assertTrue(Crashlytics.getLogs().stream().anyMatch(log -> log.startsWith("NotificationsIntentService") && log.contains("Double hopiz today")));

        // Once HomeActivity_ is set up, the same kind of message is shown in an in-app dialog
        // instead. After idling 2500 ms, the latest dialog must contain the text and no
        // notification 107 may exist.
        nm.cancelAll();
        Robolectric.buildActivity(HomeActivity_.class).setup();
        runWork(new Intent().putExtra("mp_message", "Lottery tonight"));
        TestSupport.idle(2500);
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Lottery tonight"));
        assertNull(shadowOf(nm).getNotification(107));
    }

    @Test
    public void aCancelledRequestIsWordedWithItsSoundAndAcceptGoesThroughHome() throws Exception {
        Application app = freshApplication();
        Profile driver = TestSupport.signUp("tr-driver2@test.fr", Profile.MODE_DRIVER);
        Trip trip = ApiManager.getInstance().startTrip(place("Gare du Nord"), place("Bastille"), null, "_p~iF~ps|U_ulLnnqC", 0, null);
        TestSupport.signUp("tr-ped2@test.fr", Profile.MODE_PEDESTRIAN);
        TripRequest request = ApiManager.getInstance().requestJoinTrip(trip);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        UserManager.onUserAuthenticated(app, driver);
        TripManager driving = SingletonManager.getInstance(TripManager.class);
        // With the driver's trip started in TripManager, a request in state 5 must give the
        // pedestrian-cancelled message and the declined-by-pedestrian sound.
        driving.startDriverTrip(app, trip, 0, false, null, null);
        request.setState(5);
        runWork(tripUpdate(new TripRequestUpdateEvent(request, trip, null, null, null, null, Profile.MODE_DRIVER)));
        assertEquals(app.getString(R.string.pedestrian_cancelled_shared_trip_notification_message), shadowOf(nm).getNotification(107).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.raw.request_declined_by_pedestrian, shadowOf(app).getNextStartedService().getIntExtra("com.dralavik.drd.controller.service.extra.PARAM1", 0));

        // Set back to state 1, the request's notification gets an Accept whose saved Intent is
        // opened as an activity; started services are cleared first, so the next one read is the
        // one that activity starts.
        request.setState(1);
        runWork(tripUpdate(new TripRequestUpdateEvent(request, trip, null, null, null, null, Profile.MODE_DRIVER)));
        Intent accept = shadowOf(shadowOf(nm).getNotification(107).actions[0].actionIntent).getSavedIntent();
        shadowOf(app).clearStartedServices();
        TestSupport.open(accept);
        Intent update = shadowOf(app).getNextStartedService();
        // Accept must go through that activity to UpdateTripRequestIntentService with
        // ACTION_ACCEPT, which is then run until the backend reports ACCEPTED.
        assertEquals(UpdateTripRequestIntentService.ACTION_ACCEPT, update.getAction());
        Robolectric.buildService(UpdateTripRequestIntentService.class, update).create().startCommand(0, 1);
        // The wait sits in try/finally so TripManager is unregistered from EventBus even when the
        // assertion fails.
        try {
            assertTrue(TestSupport.waitFor(5000, () -> "ACCEPTED".equals(requestState(request))));
            TestSupport.idle(500);
        } finally {
            EventBus.getDefault().unregister(driving); // this test's trip ends with it
        }
    }

    /** The application of this test; JobIntentService keeps the job scheduler of the first one it saw. */
    private static Application freshApplication() throws Exception {
        // Reflection reaches the private static sClassWorkEnqueuer map; clearing it drops every
        // cached enqueuer, so the next enqueue builds one for the application returned below.
        java.lang.reflect.Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        return RuntimeEnvironment.getApplication();
    }

    private static String requestState(TripRequest request) {
        try {
            // An IOException from the test server becomes an AssertionError so that the waitFor
            // lambdas that call this need no checked exceptions.
            return TestSupport.server().requests().get(request.getId()).get("requestState").getAsString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The work NotificationsIntentService.startWithTripRequestUpdate enqueues. */
    private static Intent tripUpdate(TripRequestUpdateEvent event) {
        return new Intent("ACTION_TRIP_REQUEST_STATUS_UPDATE").putExtra("KEY_DATA", event);
    }

    private static void runWork(Intent work) {
        // A fresh service is built and created for each work item, and onHandleWork runs on the
        // calling thread, bypassing JobScheduler so results can be asserted right after.
        Robolectric.buildService(NotificationsIntentService.class).create().get().onHandleWork(work);
    }

    private static Address place(String name) {
        // Every place shares one city and one pair of coordinates; only the address text differs.
        Address address = new Address();
        address.setAddress(name);
        address.setCity("Paris");
        address.setLatitude(48.85);
        address.setLongitude(2.35);
        return address;
    }
}
