/*
 * Tests the OneSignal path. push() feeds pushes to OneSignalNotificationReceivedService as
 * extender payload JSON, and taps are replayed through OuiNotificationOpenedHandler or the
 * notification's content PendingIntent. The first test opens Home through the launcher splash,
 * which must register a ONE_SIGNAL token with the backend. It then checks that a community push is
 * shown, is hidden by an alarm at send time plus fifteen minutes, and opens Home with its trip
 * data. The second test marks AutoStopLocationService as running and checks how pushes are then
 * handled in the app; the third maps each push type to the screen its tap opens.
 */
package com.dralavik.drd.controller.one_signal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.controller.network.retrofit.ApiServices;
import com.dralavik.drd.controller.service.NotifyCommunityService;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.dralavik.drd.ui.mynetwork.NetworkActivity_;
import com.google.gson.JsonObject;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneSignalPushTest {

    @Test
    public void homeRegistersTheTokenAndACommunityPushIsShownHiddenAfterFifteenMinutesAndOpensTheTripToCreate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Profile driver = TestSupport.signUp("os-driver@test.fr", Profile.MODE_DRIVER);
        OuiOneSignalHelper.getInstance().logout(); // an earlier session of this process may have initiated it
        openHome(app);
        // Opening Home must, within 5000 ms, store a pushToken with pushType ONE_SIGNAL on the
        // driver's backend record.
        assertTrue(TestSupport.waitFor(5000, () -> user(driver).has("pushToken")));
        assertEquals("ONE_SIGNAL", user(driver).get("pushType").getAsString());

        // NOTIFICATION_TIME is formatted from the same sent instant with the backend date format,
        // so the hide alarm can be checked exactly: sent + 15 × 60 000 = sent + 900 000 ms.
        long sent = System.currentTimeMillis();
        JSONObject data = new JSONObject().put("msg", "Lea walks to Bastille").put("PUSH_TYPE", "NOTIFY_COMMUNITY")
                .put("SENDER_ID", "ped-42").put("MODE", "DRIVER").put("NOTIFICATION_TIME", ApiServices.DATE_FORMAT_OBJECT.format(new Date(sent)));
        push(app, data);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Lea walks to Bastille", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        ShadowAlarmManager.ScheduledAlarm hide = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(sent + 15 * 60_000L, hide.getTriggerAtMs());
        // The alarm's saved Intent is broadcast by hand to fire it, which must clear the
        // notification.
        app.sendBroadcast(shadowOf(hide.operation).getSavedIntent());
        TestSupport.idle(200);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Opening data with SENDER_ID ped-42 must start HomeActivity_ with a PushNotification
        // under KEY_TRIP_DATA whose sender id is ped-42.
        new OuiNotificationOpenedHandler().notificationOpened(opened(data));
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), tap.getComponent().getClassName());
        PushNotification tripData = tap.getParcelableExtra("KEY_TRIP_DATA");
        assertEquals("ped-42", tripData.getSenderId());

        // A push that names its sender under DRIVER_ID alone keeps that sender.
        data.remove("SENDER_ID");
        new OuiNotificationOpenedHandler().notificationOpened(opened(data.put("DRIVER_ID", "ped-43")));
        assertEquals("ped-43", ((PushNotification) shadowOf(app).getNextStartedActivity().getParcelableExtra("KEY_TRIP_DATA")).getSenderId());
    }

    @Test
    public void whileTheLocationServiceRunsTheAppShowsPushesItselfAndHomeTakesTheDriversProposal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Profile pedestrian = TestSupport.signUp("os-sender@test.fr", Profile.MODE_PEDESTRIAN);
        TestSupport.signUp("os-driver2@test.fr", Profile.MODE_DRIVER);
        OuiOneSignalHelper.getInstance().logout();
        Activity home = openHome(app);
        TestSupport.idle(1000);
        // A RunningServiceInfo naming AutoStopLocationService is installed in the shadow
        // ActivityManager so that the app sees that service as running; in that state a
        // TRIP_TIME_SAVING push must still appear as notification 107.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AutoStopLocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push(app, new JSONObject().put("msg", "Leave now, you save 10 min").put("PUSH_TYPE", "TRIP_TIME_SAVING"));
        TestSupport.idle(500);
        assertEquals("Leave now, you save 10 min", shadowOf(nm).getNotification(107).extras.getString(Notification.EXTRA_TEXT));

        nm.cancelAll();
        // A NOTIFY_COMMUNITY push from the signed-up pedestrian must be shown inside Home itself:
        // the screen gains the looking-for-a-ride text and no notification is posted.
        push(app, new JSONObject().put("msg", "Test walks home").put("PUSH_TYPE", "NOTIFY_COMMUNITY").put("SENDER_ID", pedestrian.getId())
                .put("MODE", "DRIVER").put("NOTIFICATION_TIME", ApiServices.DATE_FORMAT_OBJECT.format(new Date())));
        assertTrue(TestSupport.waitFor(5000, () -> TestSupport.texts(home.getWindow().getDecorView())
                .contains(app.getString(R.string.ped_looking_for_ride_net))));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void eachPushTypeOpensItsScreenAndAnUnknownTypeIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signUp("os-types@test.fr", Profile.MODE_PEDESTRIAN);

        // A COMMUNITY tap fires two intents, HomeActivity_ first and then NetworkActivity_.
        Intent[] community = shadowOf(tapOf(app, new JSONObject().put("msg", "Your network grew").put("PUSH_TYPE", "COMMUNITY"))).getSavedIntents();
        assertEquals(HomeActivity_.class.getName(), community[0].getComponent().getClassName());
        assertEquals(NetworkActivity_.class.getName(), community[1].getComponent().getClassName());

        // The reminder tap carries ACTION_OPEN_ADDRESS_SELECTOR as its initial action; the last
        // block of this test opens that intent.
        Intent reminder = shadowOf(tapOf(app, new JSONObject().put("msg", "Time to go").put("PUSH_TYPE", "TRIP_REMINDER_ALARM"))).getSavedIntent();
        assertEquals("ACTION_OPEN_ADDRESS_SELECTOR", reminder.getStringExtra("KEY_INTIAL_ACTION"));

        // A TRIP_TIME_SAVING tap goes to NotifyCommunityService first, and running that service
        // must start an activity carrying a PushNotification under KEY_TRIP_ID with the push's
        // TRIP_ID.
        Intent saving = shadowOf(tapOf(app, new JSONObject().put("msg", "Save 5 min").put("PUSH_TYPE", "TRIP_TIME_SAVING").put("TRIP_ID", "trip-7"))).getSavedIntent();
        Robolectric.buildService(NotifyCommunityService.class, saving).create().startCommand(0, 1);
        PushNotification opened = shadowOf(app).getNextStartedActivity().getParcelableExtra("KEY_TRIP_ID");
        assertEquals("trip-7", opened.getTripId());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // A push type the app does not know must post nothing.
        push(app, new JSONObject().put("msg", "?").put("PUSH_TYPE", "SOMETHING_NEW"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // The pedestrian tapping the reminder gets the driver screen with its address selector open.
        Activity home = TestSupport.open(reminder);
        // The container is checked for null before isShown, since it may not exist yet when
        // polling starts.
        assertTrue(TestSupport.waitFor(5000, () -> home.findViewById(R.id.i_address_bar_layout_addresses_container) != null
                && home.findViewById(R.id.i_address_bar_layout_addresses_container).isShown()));
    }

    /** The pending intent a tap on the notification of this push fires. */
    private static PendingIntent tapOf(Application app, JSONObject additionalData) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing every notification first means the single one posted belongs to this push; the
        // count and text assertions check that before its contentIntent is returned.
        nm.cancelAll();
        push(app, additionalData);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(additionalData.getString("msg"), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        return shown.get(0).contentIntent;
    }

    /** Home as the launcher opens it for a signed-in user. */
    private static Activity openHome(Application app) throws Exception {
        // The launch intent opens the splash, which is polled until it has started its next
        // activity; that intent is then opened as Home.
        Activity splash = TestSupport.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(TestSupport.waitFor(5000, () -> shadowOf(splash).peekNextStartedActivity() != null));
        return TestSupport.open(shadowOf(splash).getNextStartedActivity());
    }

    /** A push as OneSignal hands it to the app's extender service. */
    private static void push(Application app, JSONObject additionalData) throws Exception {
        // The payload has a title, a body copied from msg and the data under additionalData, so
        // every push passed here needs a msg key.
        Intent intent = new Intent(app, OneSignalNotificationReceivedService.class).putExtra(NotificationExtenderService.EXTRA_PAYLOAD,
                new JSONObject().put("title", "DralaVik").put("body", additionalData.getString("msg")).put("additionalData", additionalData).toString());
        Robolectric.buildService(OneSignalNotificationReceivedService.class, intent).create().startCommand(0, 1);
    }

    private static OSNotificationOpenResult opened(JSONObject additionalData) {
        // Only payload.additionalData is filled in; the open handler is given nothing else.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        return result;
    }

    private static JsonObject user(Profile profile) {
        try {
            // An IOException becomes an AssertionError so that the waitFor lambdas that call this
            // need no checked exceptions.
            return TestSupport.server().users().get(profile.getId());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
