/*
 * Central point for crash reporting and analytics. initialize sets up the Mixpanel and Firebase
 * trackers before creating the singleton. The exception and breadcrumb helpers write to the local
 * log and to Crashlytics. Each event method maps an app action to a fixed event name sent to
 * Mixpanel, and some also send it to Firebase. Methods that take a nullable Profile send nothing
 * when it is null. onDriverStartTrip and onDriverStartTripToFavAddress are instance methods
 * reached through getInstance; every other method is static.
 */
package com.dralavik.drd.controller;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.controller.tracking.FirebaseTracker;
import com.dralavik.drd.controller.tracking.MixPanelTrackingManger;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.PurchasedItem;
import com.dralavik.drd.model.StoreItem;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.utils.LogUtils;

import java.util.ArrayList;

public class TrackersManager extends SingletonManager {

    /**
     * The trackers are initialized before the singleton, so events logged right after initialize
     * have a destination.
     */
    public static void initialize(DralaVikApp dralaVikApp) {
        MixPanelTrackingManger.initialize(dralaVikApp);
        FirebaseTracker.initialize(dralaVikApp);
        new TrackersManager();
    }

    public static TrackersManager getInstance() {
        return TrackersManager.getInstance(TrackersManager.class);
    }

    protected TrackersManager() {
        super(false);
    }

    /**
     * Logged locally as a warning and also recorded in Crashlytics as a non-fatal.
     */
    public static void trackHandledException(Throwable throwable) {
        LogUtils.w(throwable.getMessage(), throwable);
        Crashlytics.logException(throwable);
    }

    /**
     * Goes only to Crashlytics, with no local log line, unlike trackHandledException.
     */
    public static void trackEndpointException(EndPointError error) {
        Crashlytics.logException(error);
    }

    /**
     * Crashlytics.log attaches the text to the next crash or non-fatal report, and it is also
     * written as a debug log line.
     */
    public static void sendBreadcrumb(String log) {
        LogUtils.d(log);
        Crashlytics.log(log);
    }


    /**
     * Sends only the user id, so userProfile must not be null here; unlike the methods below,
     * there is no null check.
     */
    public static void onItemPurchased(Context context, Profile userProfile, PurchasedItem purchasedItem) {
        MixPanelTrackingManger.getInstance().log("Monthly_Subscription_Purchased", new MixPanelTrackingManger.MixPanelLog("user_id", userProfile.getId()));
    }


    public static void onHopStoreOpened(Context context, @Nullable Profile userProfile) {
        if (userProfile == null)
            return;
        MixPanelTrackingManger.getInstance().log("STOR1_U_Opening", new MixPanelTrackingManger.MixPanelLog("user_id", userProfile.getId()));
    }

    /**
     * Quantity is added only when positive: 0 sends user_id and present_name, while 3 also sends
     * quantity "3".
     */
    public static void onStoreItemEvent(@Nullable Profile userProfile, StoreItem storeItem, String eventName, int quantity) {
        if (userProfile == null)
            return;
        ArrayList<MixPanelTrackingManger.MixPanelLog> MixPanelLogList = new ArrayList<>();
        MixPanelLogList.add(new MixPanelTrackingManger.MixPanelLog("user_id", userProfile.getId()));
        MixPanelLogList.add(new MixPanelTrackingManger.MixPanelLog("present_name", storeItem.getName()));
        if (quantity > 0)
            MixPanelLogList.add(new MixPanelTrackingManger.MixPanelLog("quantity", quantity + ""));
        MixPanelTrackingManger.getInstance().log(eventName, MixPanelLogList);
    }

    public static void logEvent(Context context, @Nullable Profile userProfile, String eventName) {
        if (userProfile == null)
            return;
        MixPanelTrackingManger.getInstance().log(eventName, new MixPanelTrackingManger.MixPanelLog("user_id", userProfile.getId()));
    }

    /**
     * Tag matching ignores case. "DRALAVIK Pass" maps to the pass event, "Lotery Ticket" maps to
     * no event, and any other tag maps to the generic item event. The tag must not be null.
     */
    public static void onStoreItemPurchased(Context context, Profile userProfile, StoreItem storeItem) {
        String eventName = null;

        if (storeItem.getMixpanelTag().equalsIgnoreCase("DRALAVIK Pass")) {
            eventName = "PASS6_U_Pass Purchasing";
        } else if (!storeItem.getMixpanelTag().equalsIgnoreCase("Lotery Ticket")) {
            eventName = "STOR3_U_Item purchasing";
        }

        // logEvent adds the user id and skips the event when the profile is null.
        if (eventName != null)
            logEvent(context, userProfile, eventName);
    }

    public static void onAppFirstRun() {
        MixPanelTrackingManger.getInstance().log("LOG1_U_First time app opening");

    }

    /**
     * Sent to both Mixpanel and Firebase.
     */
    public static void onSelectModeDriverButtonClicked() {
        MixPanelTrackingManger.getInstance().log("LOG2_D_Driver button selected");
        FirebaseTracker.getInstance().log("LOG2_D_Driver button selected");
    }

    public static void onSelectModePedestrianButtonClicked() {
        MixPanelTrackingManger.getInstance().log("LOG2_P_Pedestrian button selected");
        FirebaseTracker.getInstance().log("LOG2_P_Pedestrian button selected");
    }


    public static void onSignUpInfoCompleted() {
        MixPanelTrackingManger.getInstance().log("LOG2_U_New registered user");
    }

    public static void onSignUpPictureCompleted() {
        MixPanelTrackingManger.getInstance().log("LOG2_U_New registered user_step2");
        FirebaseTracker.getInstance().log("LOG2_U_New registered user_step2");
    }

    public static void onSignUpAddressCompleted() {
        MixPanelTrackingManger.getInstance().log("LOG2_U_New registered user_HW");
        FirebaseTracker.getInstance().log("LOG2_U_New registered user_HW");
    }

    public static void onSignUpCarInfoCompleted() {
        MixPanelTrackingManger.getInstance().log("LOG3_U_New registered car");
    }

    public static void onPedJoinTripClicked() {
        MixPanelTrackingManger.getInstance().log("JR1_P_Sent");
    }

    public static void onDriverAcceptTripRequest() {
        MixPanelTrackingManger.getInstance().log("JR3_D_Accepted Decision");
    }

    public static void onDriverRejectTripRequest() {
        MixPanelTrackingManger.getInstance().log("JR3_D_Rejected Decision");
    }

    public static void onPedestrianBoarded() {
        MixPanelTrackingManger.getInstance().log("JR5_P_Boarded");
    }

    public static void onDriverDropOffPedestrian() {
        MixPanelTrackingManger.getInstance().log("JR5_D_drop_off_pedestrian");

    }

    public static void onPedestrianRewardDriver() {
        MixPanelTrackingManger.getInstance().log("JR5_P_Boarded-confirm");
        FirebaseTracker.getInstance().log("JR5_P_Boarded-confirm");
    }

    public static void onDriverScreenOpened() {
        MixPanelTrackingManger.getInstance().log("AJRD1_D_Home Screen");
    }

    public void onDriverStartTrip(Trip trip) {
        MixPanelTrackingManger.getInstance().log("AJRD4_D_Trip Published");
        FirebaseTracker.getInstance().log("AJRD4_D_Trip Published");
    }

    public void onDriverStartTripToFavAddress(Trip trip) {
        MixPanelTrackingManger.getInstance().log("Trip Published_favorites");
    }

    /**
     * The format uses the default locale, hence the lint suppression. Two events are logged: a
     * generic one and, for 15, "Trip Published_later_15min".
     */
    @SuppressLint("DefaultLocale")
    public static void onDriverStartTripLater(int minutes) {
        MixPanelTrackingManger.getInstance().log("Trip Published_later");
        MixPanelTrackingManger.getInstance().log(String.format("Trip Published_later_%dmin", minutes));
    }

    public static void onPedestrianScreenOpened() {
        MixPanelTrackingManger.getInstance().log("BJRP1_P_Home Screen");
    }

    /**
     * Only MODE_DRIVER counts as a driver; any other mode logs the pedestrian event.
     */
    public static void onNetworkMemberNotificationReceived(Context context) {
        if (UserManager.getMode(context) == Profile.MODE_DRIVER)
            MixPanelTrackingManger.getInstance().log("D_Request_Notification");
        else
            MixPanelTrackingManger.getInstance().log("P_Service_Notification");
    }

    public static void onTripAvailableForPedestrian() {
        MixPanelTrackingManger.getInstance().log("BJRP2_P_Trip Available");
    }

    /**
     * Zero means boarding now. Any other value, negative included, is formatted into the event
     * name, so 10 gives "Destination board later 10 min".
     */
    public static void onPedestrianDestinationPublished(int minutesVal) {
        if (minutesVal == 0)
            MixPanelTrackingManger.getInstance().log("Destination board now");
        else
            MixPanelTrackingManger.getInstance().log(String.format("Destination board later %d min", minutesVal));
    }

}
