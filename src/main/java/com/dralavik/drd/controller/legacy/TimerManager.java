/*
 * Decides which parts of a combined location and trip polling request go out on each call, by
 * clearing fields on an AllGeoPointsForm.Builder when a part is not yet due. Event bus handlers
 * keep the foreground flag and the home screen state up to date. A change of state zeroes every
 * per-part timestamp, so every part is due on the next call. validateGetAllPointsRequest returns
 * -1 in the background cases below, 0 when nothing is left to send, and 1 when the request should
 * go out. isLogHomeScreen separately limits home screen logging to once an hour through shared
 * preferences.
 */
package com.dralavik.drd.controller.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavik.drd.controller.PreferencesManager;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.request.AllGeoPointsForm;
import com.dralavik.drd.controller.network.request.LatLngForm;
import com.dralavik.drd.events.AppStateChangedEvent;
import com.dralavik.drd.events.HomeStateChangedEvent;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.ui.home.HomeActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerManager extends SingletonManager {

	/**
	 * In milliseconds, compared against a raw millisecond difference in isShouldCloseService.
	 */
	private static final int PERIOD_TIME_FOR_STOP_SERVICE = 30 * 60 * 1000;
	private static final int PERIOD_TIME_LOG_HOME_SCREEN = 60 * 60 * 1000;

	/**
	 * These periods are in seconds and are compared with the truncated whole seconds from the
	 * getLastTime helpers. For example, 5999 ms gives 5, which is not greater than 5, so that part
	 * is held back; 6000 ms gives 6 and the part is sent.
	 */
	private static final int PERIOD_TIME_5 = 5;
	private static final int PERIOD_TIME_10 = 10;
	private static final int PERIOD_TIME_30 = 30;
	private static final int PERIOD_TIME_60 = 60;

	/**
	 * Wall clock milliseconds of the last call that let each part through. Zero means never sent
	 * or just reset, and every check treats it as due.
	 */
	private long sendLocationTimeStamp = 0;
	private long getUsersTimeStamp = 0;
	private long tripStatusTimeStamp = 0;
	private long getTripsTimeStamp = 0;
	private long getLocationTimeStamp = 0;

	private long appBackgroundTimeStamp = 0;
	/**
	 * Set only by the event handlers; they choose the foreground or background branch and the
	 * switch case.
	 */
	private boolean appInForeground;
	private int homeState;


	/**
	 * The argument is not used; the constructor is private, so this is where the single instance
	 * is created.
	 */
	public static void initialize(DralaVikApp app) {
		new TimerManager();
	}

	public static TimerManager getInstance() {
		return getInstance(TimerManager.class);
	}

	private TimerManager() {
		super(true);
	}

	/**
	 * Each helper works the same way: now minus the stored stamp, truncated to whole seconds. With
	 * a stamp of 0 the result is seconds since the epoch, so it exceeds every period.
	 */
	private long getLastTimeTripStatus(long timeStampMilli) {

		long timeResult = timeStampMilli - tripStatusTimeStamp;
		return TimeUnit.MILLISECONDS.toSeconds(timeResult);
	}

	private long getLastTimeGetTrips(long timeStampMilli) {

		long timeResult = timeStampMilli - getTripsTimeStamp;
		return TimeUnit.MILLISECONDS.toSeconds(timeResult);
	}

	private long getLastTimeGetLocations(long timeStampMilli) {

		long timeResult = timeStampMilli - getLocationTimeStamp;
		return TimeUnit.MILLISECONDS.toSeconds(timeResult);
	}

	private long getLastTimeGetUsers(long timeStampMilli) {

		long timeResult = timeStampMilli - getUsersTimeStamp;
		return TimeUnit.MILLISECONDS.toSeconds(timeResult);
	}

	private long getLastTimeSendLocation(long timeStampMilli) {

		long timeResult = timeStampMilli - sendLocationTimeStamp;
		return TimeUnit.MILLISECONDS.toSeconds(timeResult);
	}

	/**
	 * Returns false while no background time is recorded; otherwise returns true only when more
	 * than 30 minutes have passed.
	 */
	private boolean isShouldCloseService(long timeStampMilli) {
		if(appBackgroundTimeStamp == 0){
			return false;
		}
		long timeDifferent = timeStampMilli - appBackgroundTimeStamp;
		return timeDifferent > PERIOD_TIME_FOR_STOP_SERVICE;
	}

	/**
	 * Returns true at most once per hour and stores the new time only when it does. A missing key
	 * reads as 0 and counts as due. For example, last 1,000,000 and now 4,600,000 gives a
	 * difference of 3,600,000, which is at least the period, so it returns true.
	 */
	public boolean isLogHomeScreen(Context context, long timeStampMilli) {
		SharedPreferences userPrefs = PreferencesManager.getUserPreferences(context);
		long lastLogHomeTimeMilli = userPrefs.getLong("KEY_LOG_HOME_TIME", 0L);

		if(lastLogHomeTimeMilli == 0 ||  timeStampMilli - lastLogHomeTimeMilli >= PERIOD_TIME_LOG_HOME_SCREEN){
			userPrefs.edit().putLong("KEY_LOG_HOME_TIME", timeStampMilli).apply();
			return true;
		}else{

			return false;
		}

	}

	/**
	 * Validate request first
	 * @param serviceMode
	 * @param trip
	 * @return serviceCode
	 */
	int validateGetAllPointsRequest(Context context, @Profile.Mode int serviceMode, Trip trip, AllGeoPointsForm.Builder requestBuilder) {
		long timeStampMilli = Calendar.getInstance().getTimeInMillis();
		// Saved before any branch may clear it, so it can be put back at the end if another part
		// is still sent.
		LatLngForm latLngForm = requestBuilder.getLatLngForm();

		// Nothing later sets searchTrip back to true, so a dragged pin never searches trips. The
		// PED_PIN_DRAGGED case below still advances getTripsTimeStamp.
		if(homeState == HomeActivity.STATE_PED_PIN_DRAGGED){
			requestBuilder.searchTrip(false); // will not request get trip
		}



		// Foreground branch: each state sets its own rate for location send (latLngForm), nearby
		// users (surroundingUserRadius), trip status (tripId) and trip search (searchTrip).
		if (appInForeground) {
			switch (homeState) {
				case HomeActivity.STATE_DRIVER_NORMAL:

					// will not request getTrip, getProfileUser

					//Send Location time : PERIOD_TIME_30
					requestBuilder.searchTrip(false).tripId(null);
					// The first call after a reset sends the location and stores the time. A call
					// 20 s later gives 20, which is not greater than 30, so the location is
					// cleared.
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_30 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}
					// GetUser Location time : PERIOD_TIME_30
					if(getLastTimeGetUsers(timeStampMilli) > PERIOD_TIME_30 || getUsersTimeStamp == 0){
						getUsersTimeStamp = timeStampMilli;
					}else{
						requestBuilder.surroundingUserRadius(null);
					}
					break;

				// During a driver's trip, trip status and location are sent about every 6 s and
				// users about every 31 s; trip search is never sent.
				case HomeActivity.STATE_DRIVER_TRIP:
					// will not request getTrip
					requestBuilder.searchTrip(false);

					//Get TripInfo every 5 seconds
					if(getLastTimeTripStatus(timeStampMilli) > PERIOD_TIME_5|| tripStatusTimeStamp == 0){
						tripStatusTimeStamp = timeStampMilli;
					}else{
						requestBuilder.tripId(null);
					}

					//Send Location time : each 5s
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_5 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}
					// GetUser Location time : PERIOD_TIME_30
					if(getLastTimeGetUsers(timeStampMilli) > PERIOD_TIME_30 || getUsersTimeStamp == 0){
						getUsersTimeStamp = timeStampMilli;
					}else{
						requestBuilder.surroundingUserRadius(null);
					}

					break;

				// Same rates as the trip case. getLocationTimeStamp is advanced here, but no
				// builder field depends on it.
				case HomeActivity.STATE_DRIVER_RECEIVED_REQUEST:
				case HomeActivity.STATE_DRIVER_WAITING_PED:
				case HomeActivity.STATE_DRIVER_REVIEW:
					// will not request getTrip
					requestBuilder.searchTrip(false);

					//get Location each 5s
					if(getLastTimeGetLocations(timeStampMilli) > PERIOD_TIME_5 || getLocationTimeStamp == 0){
						getLocationTimeStamp = timeStampMilli;
					}

					//Get TripInfo every 5 seconds
					if(getLastTimeTripStatus(timeStampMilli) > PERIOD_TIME_5 || tripStatusTimeStamp == 0){
						tripStatusTimeStamp = timeStampMilli;
					}else{
						requestBuilder.tripId(null);
					}

					//Send Location time : PERIOD_TIME_5
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_5 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}
					// GetUser Location time : PERIOD_TIME_30
					if(getLastTimeGetUsers(timeStampMilli) > PERIOD_TIME_30 || getUsersTimeStamp == 0){
						getUsersTimeStamp = timeStampMilli;
					}else{
						requestBuilder.surroundingUserRadius(null);
					}
					break;

				case HomeActivity.STATE_PED_NORMAL:
				case HomeActivity.STATE_PED_PIN_DRAGGED:

					// Pedestrians without an active trip never request trip status.
					requestBuilder.tripId(null);

					// getTrip, request each 10 seconds
					if(getLastTimeGetTrips(timeStampMilli)> PERIOD_TIME_10 || getTripsTimeStamp == 0 ){
						getTripsTimeStamp = timeStampMilli;
					}else{
						requestBuilder.searchTrip(false);
					}

					//Send Location time : PERIOD_TIME_30
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_30 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}
					// GetUser Location time : PERIOD_TIME_30
					if(getLastTimeGetUsers(timeStampMilli) > PERIOD_TIME_30 || getUsersTimeStamp == 0){
						getUsersTimeStamp = timeStampMilli;
					}else{
						requestBuilder.surroundingUserRadius(null);
					}

					break;

				// Trip search runs about every 11 s, trip status about every 6 s, and location and
				// users about every 31 s.
				case HomeActivity.STATE_PED_REQUEST:
				case HomeActivity.STATE_PED_WAITING:
				case HomeActivity.STATE_PED_TRIP:
				case HomeActivity.STATE_PED_REVIEW:

					// getTrip, request each 10 seconds
					if(getLastTimeGetTrips(timeStampMilli)>PERIOD_TIME_10 || getTripsTimeStamp == 0)
						getTripsTimeStamp = timeStampMilli;
					else
						requestBuilder.searchTrip(false);

					//get Location, request each 5s
					if(getLastTimeGetLocations(timeStampMilli) > PERIOD_TIME_5 || getLocationTimeStamp == 0){
						getLocationTimeStamp = timeStampMilli;
					}

					//Get TripInfo every 5 seconds
					if(getLastTimeTripStatus(timeStampMilli) > PERIOD_TIME_5 || tripStatusTimeStamp == 0){
						tripStatusTimeStamp = timeStampMilli;
					}else{
						requestBuilder.tripId(null);
					}

					//Send Location time : PERIOD_TIME_30
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_30 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}
					// GetUser Location time : PERIOD_TIME_30
					if(getLastTimeGetUsers(timeStampMilli) > PERIOD_TIME_30 || getUsersTimeStamp == 0){
						getUsersTimeStamp = timeStampMilli;
					}else{
						requestBuilder.surroundingUserRadius(null);
					}

					break;
				}

		} else {// App in Background

			// stop service when app background in 30 mins
			if(appBackgroundTimeStamp != 0 && trip == null){

				// This is reached only when a background time is recorded and there is no trip.
				// Drivers return -1 at once; pedestrians return -1 only after 30 minutes. Either
				// way, it returns before any builder field is touched.
				if(serviceMode == Profile.MODE_DRIVER){
					return -1;
				}

				if(isShouldCloseService(timeStampMilli)){
					return -1;
				}
			}


			// Background rates are slower, and nearby users are never requested in any state.
			switch (homeState) {
				// Everything is cleared, so unless the caller set a partner id, the final check
				// returns 0.
				case HomeActivity.STATE_DRIVER_NORMAL:

					requestBuilder.searchTrip(false);
					requestBuilder.tripId(null);
					requestBuilder.latLngForm(null);
					requestBuilder.surroundingUserRadius(null);
					break;


				case HomeActivity.STATE_DRIVER_TRIP:
					// will not request getTrip
					requestBuilder.searchTrip(false);

					//Get TripInfo every 5 seconds
					if(getLastTimeTripStatus(timeStampMilli) > PERIOD_TIME_5|| tripStatusTimeStamp == 0){
						tripStatusTimeStamp = timeStampMilli;
					}else{
						requestBuilder.tripId(null);
					}

					//Send Location time : each 5s
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_5 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}

					requestBuilder.surroundingUserRadius(null);
					break;

				case HomeActivity.STATE_DRIVER_RECEIVED_REQUEST:
				case HomeActivity.STATE_DRIVER_WAITING_PED:
				case HomeActivity.STATE_DRIVER_REVIEW:

					requestBuilder.searchTrip(false);

					//Get TripInfo every 5 seconds
					if(getLastTimeTripStatus(timeStampMilli) > PERIOD_TIME_5 || tripStatusTimeStamp == 0){
						tripStatusTimeStamp = timeStampMilli;
					}else{
						requestBuilder.tripId(null);
					}

					//Send Location time : each 5s
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_5 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}

					requestBuilder.surroundingUserRadius(null);
					break;

				// Only a trip search about every 31 s; location, trip status and users are all
				// cleared.
				case HomeActivity.STATE_PED_NORMAL:
					// getTrip, request each 30 seconds
					if(getLastTimeGetTrips(timeStampMilli)>PERIOD_TIME_30 || getTripsTimeStamp == 0)
						getTripsTimeStamp = timeStampMilli;
					else
						requestBuilder.searchTrip(false);

					requestBuilder.tripId(null);
					requestBuilder.latLngForm(null);
					requestBuilder.surroundingUserRadius(null);
					break;

				case HomeActivity.STATE_PED_REQUEST:
				case HomeActivity.STATE_PED_WAITING:
				case HomeActivity.STATE_PED_TRIP:
				case HomeActivity.STATE_PED_REVIEW:

					// getTrip, request each 30 seconds
					if(getLastTimeGetTrips(timeStampMilli)>PERIOD_TIME_30 || getTripsTimeStamp == 0)
						getTripsTimeStamp = timeStampMilli;
					else
						requestBuilder.searchTrip(false);

					//Get TripInfo every 5 seconds
					if(getLastTimeTripStatus(timeStampMilli) > PERIOD_TIME_5 || tripStatusTimeStamp == 0){
						tripStatusTimeStamp = timeStampMilli;
					}else{
						requestBuilder.tripId(null);
					}

					//Send Location time : each 60s
					if(getLastTimeSendLocation(timeStampMilli) > PERIOD_TIME_60 || sendLocationTimeStamp == 0 ){
						sendLocationTimeStamp = timeStampMilli;
					}else{
						requestBuilder.latLngForm(null);
					}

					requestBuilder.surroundingUserRadius(null);
					break;
			}


			// Driver mode cancels any trip search that the state cases allowed.
			if(serviceMode == Profile.MODE_DRIVER) // will not request getTrip
			{
				requestBuilder.searchTrip(false);
			}
		}

		//check request have any field is not null
		if(requestBuilder.getLatLngForm() == null
				&& requestBuilder.getSurroundingUserRadius()== null
				&& requestBuilder.getPartnerId() ==null
				&& requestBuilder.getTripId() ==null
				&& !requestBuilder.isSearchTrips()){

			// partnerId is never cleared here, so a partner id set by the caller always keeps the
			// request alive.
			return 0; // not send request

		}else {

			// A cleared location alone never keeps a request from being sent. For example, in
			// STATE_DRIVER_NORMAL, 20 s after the last location send but with users due, the saved
			// location is put back and 1 is returned.
			if(requestBuilder.getLatLngForm() == null){
				requestBuilder.latLngForm(latLngForm);
			}
			return 1;//ok
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onAppStateChanged(AppStateChangedEvent event) {
		// Read on the next validateGetAllPointsRequest call to pick the foreground or background
		// rules.
		appInForeground = event.isForeground();
	}

	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onHomeStateChanged(HomeStateChangedEvent event) {
		int lastState = homeState;
		homeState = event.getState();

		// Repeated events with the same state keep the running timers; only a real change resets
		// them.
		if(lastState != homeState){
			resetTimers();
		}

	}

	/**
	 * Zeroing makes every part due on the next request, and also clears the background time that
	 * the -1 checks depend on.
	 */
	private void resetTimers() {
		//reset timers
		sendLocationTimeStamp = 0;
		getUsersTimeStamp = 0;
		tripStatusTimeStamp = 0;
		getTripsTimeStamp = 0;
		getLocationTimeStamp = 0;
		appBackgroundTimeStamp = 0;
	}
}
