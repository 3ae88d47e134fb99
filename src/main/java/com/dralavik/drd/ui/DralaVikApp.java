/*
 * Application class that starts the app's singleton managers in a fixed order, keeps a static
 * context, tracks resumed activities and forwards trip request updates to the notification
 * service. onCreate stores the context first. It then initializes the user and other managers,
 * then the API client with the user's auth token, then the configuration and trip managers that
 * take that client, so each later step relies on the earlier ones. A lifecycle callback counts
 * resumed activities and fires app foreground and background events when the count leaves or
 * returns to zero.
 */
package com.dralavik.drd.ui;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.libraries.places.api.Places;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.RecentManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.controller.legacy.TimerManager;
import com.dralavik.drd.controller.legacy.gcm.NotificationsIntentService;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.events.AppStateChangedEvent;
import com.dralavik.drd.events.trip.TripRequestUpdateEvent;
import com.dralavik.drd.utils.DeviceUtils;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.SimpleActivityLifecycleCallbacks;

import java.util.Locale;

public class DralaVikApp extends MultiDexApplication {
    /**
     * Written by the lifecycle callback: true on each resume, false on each pause.
     */
    private static boolean isApplicationForeground;
    /**
     * Holds this Application instance once onCreate has run. getContext returns null before that.
     */
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any other app code runs, which older Android
        // versions need for multidex builds.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.v("NotifyCommunityService", "DralaVikApp onCreate");

        // Assigned before the managers are initialized, so any getContext call made during their
        // setup gets a value.
        context = this;

        UserManager.initialize(this);
        TrackersManager.initialize(this);
        TimerManager.initialize(this);
        NotificationsManager.initialize(this);

        // The client is built with the base URL from resources and then given the token read from
        // UserManager, which is why UserManager must be initialized first.
        final ApiManager apiManager = ApiManager.initialize(this, getString(R.string.api_base_url));
        apiManager.setAuthToken(UserManager.getAuthToken());

        ConfigurationManager.initialize(this, apiManager);

        // TripManager receives both the user and API singletons, so it has to come after both
        // initializations.
        TripManager.initialize(this, UserManager.getInstance(), ApiManager.getInstance());
        RecentManager.initialize(this);

        trackAppSession();

        // Registers this application as the receiver of TripRequestUpdateEvent, which is delivered
        // to onLocalEventReceived.
        LocalBroadcastEvent.registerForEvent(this, TripRequestUpdateEvent.class, this);

        DeviceUtils.printSha1(this);

        // The guard keeps Places from being initialized a second time. Results are requested in
        // the US locale.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_maps_api_key), Locale.US);
        }
    }

    private void trackAppSession() {
        // The anonymous callback keeps its own count of resumed activities and the time the
        // current session started.
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            private int openedActivitiesCount;
            private long launchTime;

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                isApplicationForeground = true;
                // A count of zero on resume means no activity was resumed before this one. The
                // callback records the start time and fires the foreground event before
                // incrementing.
                if (openedActivitiesCount == 0) {
                    launchTime = System.currentTimeMillis();
                    new AppStateChangedEvent(true).fire();
                }
                openedActivitiesCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                isApplicationForeground = false;
                // Decrements first and checks for zero to detect that no activity remains resumed.
                // The session length uses integer seconds: a launch at 10000 ms and a pause at
                // 75500 ms log 65.
                openedActivitiesCount--;
                if (openedActivitiesCount == 0) {
                    LogUtils.d("Session closed after: " + ((System.currentTimeMillis() - launchTime) / 1000) + " seconds");
                    new AppStateChangedEvent(false).fire();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    /**
     * Static access to the application context stored in onCreate.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Receives each registered TripRequestUpdateEvent and starts the notification intent service
     * with it.
     */
    public void onLocalEventReceived(TripRequestUpdateEvent tripRequestUpdateEvent) {
        NotificationsIntentService.startWithTripRequestUpdate(this, tripRequestUpdateEvent);
    }
}
