/*
 * Checks two reporting paths under Robolectric. The first opens the launcher screen, taps the
 * driver button on the mode choice and reads the last event Firebase Analytics recorded. The
 * second hands a push payload to the OneSignal receiving service, then checks the exceptions
 * Crashlytics logged and the notifications that were posted.
 */
package com.dralavik.drd.controller.tracking;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.one_signal.OneSignalNotificationReceivedService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    @Test
    public void choosingTheDriverModeIsLoggedToFirebaseAnalyticsUnderItsEventName() throws Exception {
        // The returned server is not used; the call only has to happen before the launcher screen
        // opens.
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = TestSupport.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The 3500 ms idle lets the splash run its delayed steps, so the mode buttons are on
        // screen before the click.
        TestSupport.idle(3500);

        splash.findViewById(R.id.f_mode_selection_button_driver).performClick();

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        // Only the last event is compared, so any events logged earlier by the splash do not
        // matter.
        assertEquals("LOG2_D_Driver_button_selected", events.get(events.size() - 1).first);
    }

    @Test
    public void aPushTheAppCannotReadIsReportedToCrashlyticsAndNotShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The count is taken before the push so exceptions logged earlier in the same process are
        // ignored; the new one is expected at index reported.
        int reported = Crashlytics.getLoggedExceptions().size();
        // The additionalData object carries a msg but no type key.
        Intent push = new Intent(app, OneSignalNotificationReceivedService.class).putExtra(NotificationExtenderService.EXTRA_PAYLOAD,
                new JSONObject().put("title", "DralaVik").put("additionalData", new JSONObject().put("msg", "no type")).toString());
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with this intent, with
        // flags 0 and start id 1.
        Robolectric.buildService(OneSignalNotificationReceivedService.class, push).create().startCommand(0, 1);

        List<Throwable> exceptions = Crashlytics.getLoggedExceptions();
        assertEquals(reported + 1, exceptions.size());
        assertTrue(exceptions.get(reported) instanceof NullPointerException);
        // An empty shadow notification manager shows that nothing was posted for the unreadable
        // push.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
