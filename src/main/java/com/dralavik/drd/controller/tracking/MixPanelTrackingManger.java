/*
 * Sends analytics events and user profile properties to Mixpanel through one shared instance that
 * initialize creates; getInstance returns null before that. Creating the instance gets the
 * MixpanelAPI and runs updatePeopleObject, which identifies a signed-in user and sets up push
 * handling. initializePush runs the same update with a push token. The log overloads pack
 * MixPanelLog key/value pairs into a JSON object and pass it to track. destroy flushes and clears
 * the API reference, after which isIntialized returns false.
 */
package com.dralavik.drd.controller.tracking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.ThirdPartyNavigationHelper;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.utils.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelTrackingManger {

    /**
     * One property for the log overloads: key becomes the JSON property name and value its string
     * value in the tracked event.
     */
    public static class MixPanelLog{
        public String key;
        public String value;
        public MixPanelLog(String key, String value){
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Null until initialize runs; getInstance returns whatever the last initialize call created.
     */
    private static MixPanelTrackingManger instance;

    /** Mixpanel project token **/
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /*
   keys
   */
    public static final String MODE = "mode";
    public static final String SHARING_METHOD = "sharing_method";
    public static final String CODE = "code";
    public static final String COMMENT_PUT = "comment_put";
    public static final String VALID = "valid";
    public static final String USER_ID = "user_id";
    public static final String PRESENT_NAME = "present_name";
    public static final String DISTANCE = "distance";
    public static final String YES_NO = "yes_no";
    public static final String QUANTITY = "quantity";
    public static final String RATING = "rating";
    public static final String EMAIL = "email";
    public static final String DRIVER_ID = "driver_id";
    public static final String PEDESTRIAN_ID = "pedestrian_id";

    /*
    Events
     */
    public static final String LOG1_U_First_Time_App_Opening = "LOG1_U_First time app opening";
    public static final String GS1_U_App_Opening = "GS1_U_App Opening";
    public static final String LOG2_U_MODE_SELECTION = "LOG2_U_Mode selection";
    public static final String LOG2_U_PEDESTRIAN_BUTTON_SELECTED = "LOG2_P_Pedestrian button selected";
    public static final String LOG2_U_DRIVER_BUTTON_SELECTED = "LOG2_D_Driver button selected";
    public static final String LOG2_U_NEW_REGISTERED_USER = "LOG2_U_New registered user";
    public static final String LOG2_U_NEW_REGISTERED_USER_STEP2 = "LOG2_U_New registered user_step2";
    public static final String LOG2_U_NEW_REGISTERED_USER_HW = "LOG2_U_New registered user_HW";
    /**
     * Holds the same string as LOG2_U_NEW_REGISTERED_CAR, so events logged under either constant
     * land in the same Mixpanel event.
     */
    public static final String NEW_REGISTERED_CAR = "LOG3_U_New registered car";
    public static final String LOG2_U_NEW_REGISTERED_CAR = "LOG3_U_New registered car";

    public static final String STOR3_U_Item_purchasing = "STOR3_U_Item purchasing";
    public static final String STOR1_U_Opening = "STOR1_U_Opening";
    public static final String PASS6_U_Pass_Purchasing = "PASS6_U_Pass Purchasing";

    public static final String FIRST_TIME_APP_OPENING = "First time app opening";

    public static final String HOME_DRIVER_DISPLAYED = "AJRD1_D_Home Screen";
    public static final String HOME_PEDESTRIAN_DISPLAYED = "BJRP1_P_Home Screen";

    public static final String TRIP_PUBLISHED = "AJRD4_D_Trip Published";
    public static final String TRIP_PUBLISHED_FAVORITES = "Trip Published_favorites";
    public static final String TRIP_PUBLISHED_LATER = "Trip Published_later";
    /**
     * Format pattern for String.format with a minute count, e.g. 15 gives "Trip
     * Published_later_15min".
     */
    public static final String TRIP_PUBLISHED_LATER_MINUTES_FORMAT = "Trip Published_later_%dmin";

    public static final String D_REQUEST_NOTIFICATION = "D_Request_Notification";

    public static final String JR1_P_SENT = "JR1_P_Sent";
    public static final String JR2_D_Received = "JR2_D_Received";
    public static final String JR3_D_ACCEPTED_DECISION = "JR3_D_Accepted Decision";
    public static final String JR3_D_REJECTED_DECISION = "JR3_D_Rejected Decision";
    public static final String JR4_P_Acceptation_Notification = "JR4_P_Acceptation Notification";
    public static final String JR5_D_DROP_OFF_PEDESTRIAN = "JR5_D_drop_off_pedestrian";


    public static final String BJRP2_P_Track_Selection = "BJRP2_P_Track Selection";
    public static final String PEDESTRIAN_TRIP_AVAILABLE = "BJRP2_P_Trip Available";
    public static final String P_SERVICE_NOTIFICATION = "P_Service_Notification";
    public static final String PEDESTRIAN_DESTINATION_PUBLISHED = "Destination board now";
    /**
     * Format pattern taking minutes, e.g. 10 gives "Destination board later 10 min"; the constant
     * above it has no number.
     */
    public static final String PEDESTRIAN_DESTINATION_PUBLISHED_LATER = "Destination board later %d min";
    public static final String JR5_P_BOARDED = "JR5_P_Boarded";
    public static final String JR5_P_BOARDED_CONFIRM = "JR5_P_Boarded-confirm";

    public static final String MONTHLY_SUBSCRIPTION_PURCHASED = "Monthly_Subscription_Purchased";
    public static final String SPONSORSHIP_CODE_USED = "Sponsorship_Code_Used";
    public static final String HOP_STORE_PRESENT_SELECTION = "Hop_Store_present_selection";
    public static final String HOP_STORE_PRESENT_BOUGHT = "Hop_Store_present_bought";

    /**
     * Each call builds a new manager, fetching the Mixpanel API and syncing the user profile; a
     * later call replaces the earlier instance.
     */
    public static void initialize(Context context){
        instance = new MixPanelTrackingManger(context);
    }

    private MixPanelTrackingManger(Context context) {
        this.initializeAPI(context);
    }

    public static MixPanelTrackingManger getInstance( ) {
        return instance;
    }

    private void initializeAPI(Context context) {
        // Gets the library's instance for this context and token, then logs its distinct id at
        // verbose level.
        mixpanel = MixpanelAPI.getInstance( context, MIXPANEL_TOKEN );
        LogUtils.v("mixpanel.getDistinctId(): " + mixpanel.getDistinctId() );
        // Passes no push token, so only the profile fields and the push-handling setup run here;
        // initializePush is the path that supplies a token.
        updatePeopleObject(context, null);
    }

    /**
     * Reruns the whole profile sync and then registers the token if it is non-empty, so the user
     * fields are refreshed as well.
     */
    public void initializePush(Context context, String pushToken){
        updatePeopleObject(context , pushToken);
    }

    /**
     * Profile fields are written only for an authenticated user, so anonymous users keep
     * Mixpanel's own distinct id. Push handling is set up on every call, and a push registration
     * id is stored only when the token is neither null nor empty.
     */
    private void updatePeopleObject( Context context, String pushToken ) {
        MixpanelAPI.People people = mixpanel.getPeople();
        if (UserManager.isAuthenticated()) {
            Profile user = UserManager.getProfile();
            // The event stream and the People profile are both identified with the same user id,
            // so tracked events and profile properties attach to one user.
            mixpanel.identify(user.getId());
            people.identify(user.getId());
            people.set("$first_name", user.getFirstName());
            people.set("$last_name", user.getLastName());
            // Read at the time of the call, so a later change in the system notification setting
            // is not reflected until this method runs again.
            boolean hasNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            people.set("$notification_status", hasNotificationEnabled);
        }
        // Runs for anonymous users too, and before any token is set.
        people.initPushHandling( "YOUR_FCM_SENDER_ID" );
        if (!TextUtils.isEmpty(pushToken)) {
            people.setPushRegistrationId(pushToken);
        }
    }

    /**
     * Set by initializeAPI and cleared by destroy; isIntialized reports which of the two states
     * holds.
     */
    private MixpanelAPI mixpanel;

    public void updateNavigationValue( int navigationInt ) {
        // The int is mapped to a label by getNavigationString before it is stored as a People
        // property.
        mixpanel.getPeople().set("$navigation", getNavigationString(navigationInt));
    }

    public void updateInActiveArea( boolean inActiveArea) {
        mixpanel.getPeople().set("$in_active_area", inActiveArea);
    }

    public boolean isIntialized(){
        return mixpanel != null;
    }

    public void destroy(){
        // Flushing first sends queued events before the reference is dropped.
        if (mixpanel != null)
            mixpanel.flush();
        mixpanel = null;
    }

    public void showNotificationIfAvailable(Activity activity ) {
        mixpanel.getPeople().showNotificationIfAvailable(activity);
    }

    /**
     * Each entry becomes one JSON property, and for a repeated key the later entry wins because
     * JSONObject.put replaces the earlier value. An empty list tracks the event with an empty
     * properties object. If put throws, the stack trace is printed and the event is not tracked.
     */
    public void log( String  event, List< MixPanelLog>  logs){
        try {
            JSONObject props = new JSONObject();
            for(MixPanelLog log:logs){
               props.put( log.key, log.value);
            }
            mixpanel.track( event, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void log( String  event, MixPanelLog log){
        try {
            JSONObject props = new JSONObject();
            // Same as the list overload for a single property; a JSONException skips tracking the
            // event.
            props.put( log.key, log.value);
            mixpanel.track(event, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void log( String  event ){
        mixpanel.track(event);
    }

    /**
     * Any value outside 0 to 3 falls back to "DralaVik", same as 0.
     */
    private String getNavigationString(int navigationInt) {
        // Each known navigation constant maps to the label stored in $navigation, e.g.
        // NAVIGATION_WAZE gives "Waze" and NAVIGATION_GOOGLE_MAPS gives "GM".
        switch (navigationInt) {
            case ThirdPartyNavigationHelper.NAVIGATION_DRALAVIK:
            return "DralaVik";
            case ThirdPartyNavigationHelper.NAVIGATION_WAZE:
            return "Waze";
            case ThirdPartyNavigationHelper.NAVIGATION_TOMTOM:
            return "Tomtom";
            case ThirdPartyNavigationHelper.NAVIGATION_GOOGLE_MAPS:
            return "GM";
        }
        return "DralaVik";
    }

}
