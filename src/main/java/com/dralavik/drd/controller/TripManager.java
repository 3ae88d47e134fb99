package com.dralavik.drd.controller;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.helper.ConstHelper;
import com.dralavik.drd.controller.helper.DataFileStore;
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.interactor.BusLinesTripInteractor;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.UpdateDistanceResponse;
import com.dralavik.drd.controller.network.response.googlemaps.DirectionsResponse;
import com.dralavik.drd.controller.operation.GetAllGpsPointsOperation;
import com.dralavik.drd.controller.operation.UpdateTripRequestOperation;
import com.dralavik.drd.controller.operation.UpdateTripRouteOperation;
import com.dralavik.drd.controller.operation.ireby.IrebyRewardUserOperation;
import com.dralavik.drd.events.LocationUpdateEvent;
import com.dralavik.drd.events.TripFinishedEvent;
import com.dralavik.drd.events.UpdateDriverRouteEvent;
import com.dralavik.drd.events.UpdatePartnerLocationEvent;
import com.dralavik.drd.events.trip.DriverLotteryRewarded;
import com.dralavik.drd.events.trip.PropositionEndedEvent;
import com.dralavik.drd.events.trip.TripRequestUpdateEvent;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Route;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Manages driver trip and its state.
 */
public class TripManager extends SingletonManager {

    private static final String TAG = "TripManager";

    /**
     * Request id passed to UpdateTripRouteOperation when the trip route is resent.
     */
    private static final String REQUEST_ID_UPDATE_TRIP = "REQUEST_ID_UPDATE_TRIP";

    /**
     * Distance in meters. A point within it of a route polyline counts as on the route, and an
     * off-route point within it of the last recorded off-route point does not trigger another
     * recalculation.
     */
    private static final int RECALCULATION_DISTANCE = 50;

    /**
     * Speed in km/h. The location manager speed is converted and compared with it to mark the trip
     * as started.
     */
    private static final int STARTING_SPEED = 0;

    /**
     * Meters. Arrival needs both the straight-line distance to the last route point and the
     * remaining distance along the route to be below this.
     */
    private static final int DISTANCE_TO_REACH_DESTINATION = 100;

    /**
     * Max accuracy of location used to consider location.
     */
    private static final float MAX_ACCURACY = 70f;

    /**
     * Holds the persisted TripState. It is saved after each handled update and deleted when the
     * trip ends or turns out to be inactive.
     */
    private DataFileStore<TripState> tripStateStore;

    /**
     * Route points already driven before each recalculation. They are placed in front of the new
     * route in the uploaded polyline and sent again on finish. This is null outside a trip.
     */
    private ArrayList<LatLng> allPassedPoints;

    /**
     * Pedestrian destination behind a proposition. In driver mode, while no request exists, it
     * lets onPartnerLocationUpdate end the trip once the proposition expires.
     */
    private PedestrianDestination pedestrianDestination;

    /**
     * The active trip. Null means no trip, and hasActiveTrip also needs a destination on it.
     */
    private Trip trip;

    /**
     * The request currently followed. It is replaced whenever a polled request differs in id or
     * state, and cleared on drop-off, on review and when a trip ends.
     */
    private TripRequest tripRequest;

    /**
     * Last location that passed the accuracy filter. The next update measures its distance from
     * this point.
     */
    private Location userLastLocation;

    /**
     * Null when no trip is running. startDriverTrip refuses to start while it is set.
     */
    private TripState tripState;

    /**
     * Pickup point from a proposition. It is used as the detour target whenever no partner
     * location is known.
     */
    private LatLng propositionPedLoc;

    /**
     * Last location that was on the route. The route is cut here to find the passed points, and a
     * new route is requested from here. It only moves forward while the driver stays on track.
     */
    private LatLng lastLocOnRoute;

    /**
     *  The distance needed to be traveled to win a lottery.
     */
    private float distanceToWinLotteryKm;

    /**
     * Contains the requests of this trip that are waiting for review.
     */
    private ArrayList<TripRequest> requestsToBeReviewed = new ArrayList<>();

    /**
     * Requests already reviewed. addTripRequestToBeReviewed checks this list so they are not
     * queued for review again.
     */
    private ArrayList<TripRequest> reviewedRequests = new ArrayList<>();

    /**
     * Follows bus line progress during a driver trip. When created by initBusLineTripInteractor,
     * its rewards reach onDriverMoneyRewarded.
     */
    private BusLinesTripInteractor busLinesTripInteractor;

    /**
     * Used to update lottery and Hopiz counts and to read the user mode in partner updates.
     */
    private UserManager userManager;

    /**
     * Used for backend calls made from event handlers, where no ApiManager is passed in.
     */
    private ApiManager apiManager;

    /**
     * Kinds of reward a driver can get.
     */
    @IntDef({ACTION_LOTTERY_REWARDED, ACTION_HOPIZ_REWARDED, ACTION_BUS_LINE_REWARDED, ACTION_REWARDED_NOTHING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RewardType { }
    /**
     * Values allowed by RewardType. ACTION_HOPIZ_REWARDED is the one fired when the
     * boarded-pedestrian reward is granted.
     */
    public static final int ACTION_LOTTERY_REWARDED = 1;
    public static final int ACTION_HOPIZ_REWARDED = 2;
    public static final int ACTION_BUS_LINE_REWARDED = 3;
    public static final int ACTION_REWARDED_NOTHING = 0;

    /**
     * Reasons for which a proposition ends.
     */
    @IntDef({PROPOSITION_REQUEST_EXPIRED, PROPOSITION_REQUEST_CANCELLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PropositionEndingType { }
    /**
     * Values allowed by PropositionEndingType. Only the expiry value is fired inside this class.
     */
    public static final int PROPOSITION_REQUEST_EXPIRED = 1;
    public static final int PROPOSITION_REQUEST_CANCELLED = 2;

    /**
     * Builds the store for the persisted trip state and constructs the manager with it and the
     * given managers.
     */
    public static void initialize(DralaVikApp application, UserManager userManager, ApiManager apiManager) {
        DataFileStore<TripState> dataFileStore = new DataFileStore<>("AAAAAAAAAAAAAAAAAAAD", TripState.class);
        new TripManager(dataFileStore, userManager, apiManager);
    }

    /**
     * Converts the configured lottery distance from meters to kilometers once; for example, 5000
     * gives 5.0. Later configuration changes are not seen by this instance.
     */
    protected TripManager(DataFileStore<TripState> tripStateStore, UserManager userManager, ApiManager apiManager) {
        super(false);
        this.userManager = userManager;
        this.tripStateStore = tripStateStore;
        this.apiManager = apiManager;
        distanceToWinLotteryKm = ConfigurationManager.getWinLotteryDistance()/1000f;
    }

    public PedestrianDestination getPedestrianDestination() {
        return pedestrianDestination;
    }

    public void setPedestrianDestination(PedestrianDestination pedestrianDestination) {
        this.pedestrianDestination = pedestrianDestination;
    }

    /**
     * EventBus throws when a subscriber registers twice, so the check lets every start and restore
     * path call this freely.
     */
    private void registerForEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Start trip as a driver.
     *
     * @param trip used for the new driver trip.
     * @param afterMinutes flag to know if the trip is delayed.
     * @throws IOException if saving the trip state fails.
     */
    @WorkerThread
    public void startDriverTrip(Context context, Trip trip, int afterMinutes, boolean destinationIsFavorite,
                                LatLng propositionPedLoc, PedestrianDestination pedestrianDestination) throws IOException {
        // Only one trip can run at a time. tripState stays set until removeRequestData clears it.
        if (tripState != null) {
            throw new IllegalStateException("Can't start trip while there is another active trip");
        }
        this.trip = trip;
        allPassedPoints = new ArrayList<>();
        this.propositionPedLoc = propositionPedLoc;
        this.pedestrianDestination = pedestrianDestination;
        // The new state starts with zero distance and rewards. It is saved before registering for
        // events, so restoreDriverTrip can resume it after the app is killed.
        tripState = new TripState(System.currentTimeMillis(), trip.getId(), afterMinutes, Profile.MODE_DRIVER);
        tripState.driverId = UserManager.getProfile().getId();
        tripState.destinationIsFavorite = destinationIsFavorite;
        tripStateStore.saveData(context, tripState);
        //we are beginning to receive location updates
        registerForEvents();
        // Delayed trips are tracked here at once. Immediate trips are tracked later in
        // onLocationUpdate, once the lottery distance is driven, and tripStartedEventFired guards
        // that path.
        if(afterMinutes > 0){
            TrackersManager.getInstance().onDriverStartTrip(trip);
            TrackersManager.onDriverStartTripLater(afterMinutes);
            if(destinationIsFavorite) TrackersManager.getInstance().onDriverStartTripToFavAddress(trip);
        }
        // Starts the reviewed list afresh for the new trip. requestsToBeReviewed is not reset
        // here.
        reviewedRequests = new ArrayList<>();
        // Must run after this.trip is set, because the interactor is built from the trip.
        initBusLineTripInteractor();
    }

    /**
     * Only the revenue is used. It is added to gainedMoney, which TripFinishedEvent reports, and
     * it is ignored when no trip state exists.
     */
    private void onDriverMoneyRewarded(@RewardType int rewardType, double tripRevenue, String busLineId) {
        if (tripState != null) {
            tripState.gainedMoney += tripRevenue;
        }
    }

    private void removeTripRequest(){
        tripRequest = null;
    }

    @WorkerThread
    public void cancelPedestrianDestination(ApiManager apiManager) throws IOException {
        apiManager.cancelPedestrianDestination(pedestrianDestination);
        removePedestrianDestination();
    }

    public void removePedestrianDestination(){
        pedestrianDestination = null;
    }

    /**
     * The request is dropped only when both the review and the driver reward are done; whichever
     * of this method and markDriverRewarded runs second clears it. It needs a non-null tripState.
     */
    public void markRequestReviewed(){
        tripState.hasReviewedPedestrian = true;
        if(tripState.driverRewarded){
            removeTripRequest();
        }
    }

    /**
     * Mirror of markRequestReviewed. onLocationUpdate calls it after granting the
     * boarded-pedestrian reward.
     */
    public void markDriverRewarded(){
        tripState.driverRewarded = true;
        if(tripState.hasReviewedPedestrian){
            removeTripRequest();
        }
    }
    /**
     * Start trip as pedestrian.
     *
     * @param trip Trip that pedestrian wants to join.
     * @param tripRequest trip request contains details about pedestrian trip.
     * @throws IOException occurred when the method fail.
     */
    public void joinTripRequest(Context context, @NonNull Trip trip, TripRequest tripRequest) throws IOException {
        // Pedestrian side: the delay is always 0, the pedestrian id is the current profile and the
        // driver id comes from the trip. Unlike startDriverTrip, it does not check for an existing
        // tripState and replaces it.
        this.trip = trip;
        this.tripRequest = tripRequest;
        tripState = new TripState(System.currentTimeMillis(), trip.getId(), 0, Profile.MODE_PEDESTRIAN);
        tripState.requestId = tripRequest.getId();
        tripState.pedestrianId = UserManager.getProfile().getId();
        tripState.driverId = trip.getDriver().getId();
        tripStateStore.saveData(context, tripState);
        //we are beginning to receive location updates
        registerForEvents();
    }

    @WorkerThread
    public void reviewTripRequest(ApiManager apiManager, TripRequest request, String comment, String feedback, float rating, String id) throws IOException {
        // If submitReview throws, the request stays where it is. Adding it to reviewedRequests
        // stops addTripRequestToBeReviewed from queueing it again.
        apiManager.submitReview(comment, feedback, rating, id);
        reviewedRequests.add(request);
        removeTripRequest(request);
    }

    /**
     * Restore pedestrian destination.
     *
     * @param id the pedestrian destination id.
     * @param apiManager manager to call api.
     * @return the restored pedestrian destination.
     */
    @WorkerThread
    public PedestrianDestination restorePedestrianDestination(Context context, String id, ApiManager apiManager) throws IOException {
        // The backend result, which may be whatever the API returns, becomes the stored
        // destination as it is.
        PedestrianDestination restoredPedestrianDestination = apiManager.getPedestrianDestination(id);
        setPedestrianDestination(restoredPedestrianDestination);
        return restoredPedestrianDestination;
    }

    @WorkerThread
    public RequestsObject restoreActiveRequests(Context context, @Profile.Mode int mode, ArrayList<String> requestsId, ApiManager apiManager) throws IOException {
        // Fetches each id in turn, keeps the non-null requests that are not in the unknown state,
        // and makes the first accepted or boarded one the current request. It returns null when
        // nothing is kept.
        ArrayList<TripRequest> activeRequests = new ArrayList<>();
        //requests in state 0 are skipped.
        for(String id : requestsId){
            TripRequest tripRequest = apiManager.getActiveRequest(id);
            if(tripRequest != null && tripRequest.getState() != TripRequest.STATE_UNKNOWN){
                activeRequests.add(tripRequest);
            }
        }
        if(activeRequests.size() > 0){
            // The review list takes this same list object, so the removal below also removes the
            // active request from the review list.
            requestsToBeReviewed = activeRequests;
            tripRequest = getActiveRequest(activeRequests);
            //the active request is removed so that only the other requests are returned in the list.
            activeRequests.remove(tripRequest);
            if(tripRequest != null){
                // A trip that is already loaded is kept, and the request's trip is used only when
                // none exists.
                if(trip == null){
                    trip = tripRequest.getTrip();
                }
                // A fresh state with the current time and no delay is created, so distance and
                // rewards from before the restore are not carried over.
                tripState = new TripState(System.currentTimeMillis(), tripRequest.getTripId(),
                        0, mode);
                tripState.requestId = tripRequest.getId();
                // In driver mode the partner is the request's pedestrian. In pedestrian mode the
                // driver is read from trip, so trip must be non-null here.
                tripState.pedestrianId =  (mode == Profile.MODE_DRIVER) ? tripRequest.getPedestrian().getId() : UserManager.getProfile().getId();
                tripState.driverId = (mode == Profile.MODE_DRIVER) ? UserManager.getProfile().getId() : trip.getDriver().getId();
                tripStateStore.saveData(context, tripState);
            }
            //we are beginning to receive location updates
            registerForEvents();
            // The result holds the active request, which may be null, and the other kept requests.
            return new RequestsObject(tripRequest, activeRequests);
        }else{
            return null;
        }
    }

    /**
     * Returns the first accepted or boarded request in list order, or null.
     */
    public static TripRequest getActiveRequest(ArrayList<TripRequest> activeRequests) {
        for(TripRequest r : activeRequests){
            if(isActiveRequest(r)){
                return r;
            }
        }
        return null;
    }

    public static boolean isActiveRequest(TripRequest tripRequest) {
        return tripRequest != null && (tripRequest.getState() == TripRequest.STATE_ACCEPTED
                || tripRequest.getState() == TripRequest.STATE_BOARDED);
    }

    /**
     * Helper object to hold the active request and a list of old requests.
     */
    public static class RequestsObject {

        /**
         * May be null when no kept request is accepted or boarded.
         */
        TripRequest activeRequest;

        /**
         * Kept requests other than the active one. restoreActiveRequests also uses the same list
         * object as requestsToBeReviewed.
         */
        ArrayList<TripRequest> requests;

        public RequestsObject(TripRequest activeRequest, ArrayList<TripRequest> requests){
            this.activeRequest = activeRequest;
            this.requests = requests;
        }

        public TripRequest getActiveRequest() {
            return activeRequest;
        }

        public ArrayList<TripRequest> getRequests(){
            return requests;
        }
    }

    public BusLinesTripInteractor.BusLineWrapper getBusLineInProgress() {
        // Built lazily from the current trip when missing. Unlike initBusLineTripInteractor, no
        // listener is set on this instance.
        if(busLinesTripInteractor == null){
            busLinesTripInteractor = new BusLinesTripInteractor(getTrip());
        }
        return busLinesTripInteractor.getLineInProgress();
    }

    /**
     * Restore trip as in driving mode after the application being killed.
     *
     * @param profile current profile, the trip is only restored when its driver is this profile.
     * @param id trip id to fetch, unless mode is 2 and a stored trip id exists.
     * @param apiManager to restore data from backend.
     * @throws IOException is thrown when the restore fails.
     */
    @WorkerThread
    public Trip restoreDriverTrip(Context context, @NonNull Profile profile, String id, ApiManager apiManager, @Profile.Mode int mode) throws IOException {
        // The stored state is loaded first. In pedestrian mode a stored trip id takes precedence
        // over the id argument.
        TripState tripState = tripStateStore.loadDataWrapped(context);
        Trip trip = apiManager.fetchTrip(context, (mode == Profile.MODE_PEDESTRIAN) && (tripState != null) && (!TextUtils.isEmpty(tripState.tripId)) ? tripState.tripId : id);
        //the trip must be active and belong to the current profile in order to restore it.
        if(TextUtils.equals("ACTIVE", trip.getTripState())){
            if(TextUtils.equals(trip.getDriver().getId(), profile.getId())){
                //no stored trip state, start the trip again.
                if (tripState == null) {
                    startDriverTrip(context, trip, 0, false, null, null);
                } else {
                    // The stored distances, rewards and flags carry on. The passed points restart
                    // empty, so the final polyline only covers driving after the restore.
                    this.tripState = tripState;
                    this.trip = trip;
                    allPassedPoints = new ArrayList<>();
                    //destination address is geocoded on the application side.
                    trip.setDestination(GeoRouteCalculator.geoCodeLatLng(null, context, trip.getRoute().getLastPoint(), false));
                    //we are beginning to receive location updates
                    registerForEvents();
                    initBusLineTripInteractor();
                }
                return trip;
            }
        }else{
            //if the trip is not active any more the trip state is deleted.
            tripStateStore.delete(context);
        }
        return null;
    }

    private void initBusLineTripInteractor() {
        // Rewards reported by the interactor are added to the trip's gainedMoney.
        busLinesTripInteractor = new BusLinesTripInteractor(trip);
        busLinesTripInteractor.setListener(this::onDriverMoneyRewarded);
    }

    /**
     * On location update event. Update route if not already updated, update trip counter and
     * initiate appropriate counter listener, and check if user reached his destination or not.
     *
     * @param locationEvent location update event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @WorkerThread
    public synchronized void onLocationUpdate(LocationUpdateEvent locationEvent) throws IOException {
        // Runs on an EventBus async thread, locking this instance against partner updates. Nothing
        // happens without an active trip or in pedestrian mode.
        Profile profile = UserManager.getProfile();
        if(hasActiveTrip() && Profile.MODE_PEDESTRIAN != profile.getMode()){
            Context context = locationEvent.getContext();
            Location currentLocation = locationEvent.getLocation();
            //Discard updates less accurate than MAX_ACCURACY.
            if (currentLocation != null) {
                // Updates worse than 70 m are dropped before userLastLocation changes, so the next
                // distance is measured from the last accurate point.
                if (currentLocation.getAccuracy() > MAX_ACCURACY) {
                    return;
                }
            }
            // The previous accepted location is kept as the start of this update's distance.
            Location lastKnownLocation = userLastLocation;
            userLastLocation = locationEvent.getLocation();

            // Once set, tripStarted stays on for the rest of the trip.
            if(!tripState.tripStarted){
                tripState.tripStarted = GeoRouteCalculator.speedFromMPerSecToKmPerH(CTLocationManager.getInstance(context).getSpeed()) >= STARTING_SPEED;
            }
            // Arrival is computed now but handled after the distance and lottery steps, so the
            // last stretch is counted and pushed before finishTrip.
            boolean reachedDestination = (getTrip().getRoute() != null) && isReachedDestination(currentLocation);

            //Update and calculate distance before the check for rewarding is done.
            int cachedKilometers = updateDistance(context, lastKnownLocation, currentLocation);

            // Both values are in kilometers: with a 5 km setting, 5 cached km trigger a push. The
            // sound plays only when the server reports a gained lottery.
            if(cachedKilometers >= distanceToWinLotteryKm) {
                if(pushUpdatesToBackend(context, UserManager.getInstance(), ApiManager.getInstance(), getTrip().getId(), tripState.cachedDistanceKm)) {
                    NotificationsManager.getInstance(NotificationsManager.class).playNotificationAndVibrate(R.raw.lottery_rewarded);
                    tripState.driverNotificationSoundPlayed = true;
                }
            }

            // finishTrip unregisters and clears tripState, so the handler returns at once instead
            // of going on with it.
            if (reachedDestination) {
                LogUtils.v("Trip Status: Trip Ended (Reached destination)");
                notifyLineReward();
                finishTrip(locationEvent.getContext(), ApiManager.getInstance(), Trip.FINISH_REASON_REACHED_DESTINATION);
                return;
            }
            if ((getTrip().getRoute() != null) && !reachedDestination) {
                // The detour target is the partner's last location until the pedestrian boards,
                // and the proposition pickup point whenever that is null.
                LatLng nearbyDestination = tripState.hasBoardedPedestrian ? null : tripState.partnerLastKnownLoc;
                nearbyDestination = (nearbyDestination == null && propositionPedLoc != null) ? propositionPedLoc : nearbyDestination;
                updateRouteIfRequired(context, ApiManager.getInstance(), currentLocation, nearbyDestination, false);
                // The interactor receives the location only while the route exists and the trip
                // has not ended.
                if(busLinesTripInteractor != null){
                    busLinesTripInteractor.onLocationUpdated(currentLocation);
                }
            }

            //reward the driver once the boarded pedestrian travelled the required distance.
            if (tripState.isCurrentUserDriver() && !tripState.driverRewarded && tripState.hasBoardedPedestrian && tripRequest != null && (tripState.tripDistanceMeters - tripState.tripDistanceWhenPedBoardedInMeters >= ConfigurationManager.getWinBoardedHopizDistance())) {
                // Reached once the ride since boarding meets the configured distance; for example,
                // 12000 m now minus 9000 m at boarding gives 3000 m, which meets a 3000 m setting.
                // driverRewarded prevents a second reward.
                apiManager.rewardDriver(tripRequest.getId());
                // A fixed 500 Hopiz is added both to the trip totals and to the user.
                tripState.gainedHopiz += 500;
                UserManager.getInstance().updateHopiz(context, 500);
                if (busLinesTripInteractor != null) {
                    busLinesTripInteractor.rewardTripRequest(tripRequest);
                }
                TrackersManager.onPedestrianRewardDriver();
                // May clear tripRequest when the pedestrian was already reviewed.
                markDriverRewarded();
                if(EarningRulesManager.getInstance().isApplyingIrebyRule(locationEvent.getLocation())) {
                    // A failure of the extra reward is only logged, so the sound and the event
                    // below still happen.
                    try {
                        new IrebyRewardUserOperation(IrebyRewardUserOperation.class, DralaVikApp.getContext(), UserManager.getProfile().getId(), IrebyRewardUserOperation.REWARD_DRIVER_CARPOOL).executeSync();
                    } catch (Exception ex) {
                        LogUtils.e("IrebyRewardUserOperation", "IrebyRewardUserOperation failed", ex);
                    }
                }


                NotificationsManager.getInstance(NotificationsManager.class).playNotificationAndVibrate(NotificationsManager.NOTIFICATION_SOUND_DEFAULT);
                // Tells listeners that the boarded-pedestrian reward was granted.
                new DriverLotteryRewarded(ACTION_HOPIZ_REWARDED).fireSticky();
            }

            // if trip distance exceeds the required distance to win a lottery, track the trip start once.
            if(tripState.tripDistanceKm >= distanceToWinLotteryKm && tripState.isCurrentUserDriver() && tripState.afterMinutes == 0 && !tripState.tripStartedEventFired){
                // Only immediate trips reach this, because delayed ones were tracked in
                // startDriverTrip. The flag is saved with the state, so this fires once per trip.
                TrackersManager.getInstance().onDriverStartTrip(trip);
                if(tripState.destinationIsFavorite){
                    TrackersManager.getInstance().onDriverStartTripToFavAddress(trip);
                }
                tripState.tripStartedEventFired = true;
            }

            // Every accepted update is saved, so distances and flags survive a restart.
            tripStateStore.saveDataWrapped(locationEvent.getContext(), tripState);
        }
    }

    private void notifyLineReward(){
        //pass the remaining part of the route, from the last location on route, to the bus lines interactor.
        ArrayList<LatLng> pointsNearUserLocation = GeoRouteCalculator
                .getPointsToUserLocationOnRoute(ListUtils.reverseList(getTrip().getRoute().getRoutePoints()), lastLocOnRoute);
        busLinesTripInteractor.passByRemainingRoute(pointsNearUserLocation);
    }

    private boolean hasPropositionExpired(){
        // Creation time plus the configured minutes; for example, 30 minutes adds 1,800,000 ms.
        // The proposition has expired once that moment is in the past, and trip must be non-null.
        return trip.getCreatedOn() + (ConfigurationManager.getTripPropostionExpirationDuration() * 60L * 1000L) < Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Notify when a partner location is updated
     *
     * @param event is an instance of GetAllGpsPointsOperation.OperationResponse
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onPartnerLocationUpdate(GetAllGpsPointsOperation.OperationResponse event) {
        // Runs on an EventBus background thread, locking this instance. The mode comes from
        // UserManager, not from tripState.
        Context context =  event.getOperation().getContext();
        int mode = userManager.getUserMode(context);

        if(event.isSuccess()){
            if (event.getPartnerLoc() != null) {
                // A partner location is ignored while no trip state exists.
                if(tripState != null){
                    tripState.partnerLastKnownLoc = event.getPartnerLoc();
                    new UpdatePartnerLocationEvent(event.getPartnerId(), event.getPartnerLoc()).fire();
                }
            }
        }

        TripRequest eventTripRequest = event.getTripRequest();
        boolean hasRequestUpdate = false;
        if(event.hasRequestStatusUpdate()) {
            //a pending request of the pedestrian that expired is cancelled.
            if(Profile.MODE_PEDESTRIAN == mode){
                if(hasRequestExpired(eventTripRequest)) {
                    // The cancel is sent for the stored tripRequest. Only after a successful
                    // cancel is the event's request marked expired, so the check below sees a
                    // state change.
                    UpdateTripRequestOperation updateOp = new UpdateTripRequestOperation("REQUEST_CANCEL_REQUEST",
                            DralaVikApp.getContext(), tripRequest, UpdateTripRequestOperation.OPERATION_CANCEL);
                    if (updateOp.executeSync().isSuccess()) {
                        eventTripRequest.setState(TripRequest.STATE_EXPIRED);
                    }
                }
            }

            // A request counts as updated when its id or state differs from the stored one. Only
            // then does it replace the stored request.
            hasRequestUpdate = isUpdatedTripRequest(eventTripRequest);
            if(hasRequestUpdate){
                tripRequest = eventTripRequest;
            }
        }

        if(trip != null && Profile.MODE_DRIVER == mode && tripRequest == null && pedestrianDestination != null && hasPropositionExpired()){
            // Driver with an open proposition and no request: once the proposition expires, the
            // route is recalculated by force with no pedestrian, then the trip ends with the
            // proposition reason.
            updateRouteIfRequired(null, apiManager, userLastLocation, null, true);
            new PropositionEndedEvent(pedestrianDestination, PROPOSITION_REQUEST_EXPIRED).fire();
            finishTrip(context, apiManager, Trip.FINISH_REASON_PROPOSITION_EXPIRED);
            propositionPedLoc = null;
            pedestrianDestination = null;
        }
        if (tripRequest != null) {
            int tripReqState = tripRequest.getState();

            // A rejected, expired or cancelled-after-acceptance request clears the pedestrian's
            // request and trip, while tripState is kept.
            if(Profile.MODE_PEDESTRIAN == mode && ((tripRequest.getState() == TripRequest.STATE_REJECTED) || (tripRequest.getState() == TripRequest.STATE_EXPIRED) || (tripRequest.getState() == TripRequest.STATE_CANCELED_AFTER_ACCEPTED))){
                this.tripRequest = null;
                trip = null;
            }

            if(Profile.MODE_DRIVER == mode) {

                // A cancelled request stops the driver tracking the pedestrian but keeps the trip.
                if(tripReqState == TripRequest.STATE_CANCELED){
                    tripState.pedestrianId = null;
                    tripState.partnerLastKnownLoc = null;
                }

                // Accepted requests are left to the location handler's detour toward the partner.
                // In other states the route changes only when off track, or by force when the
                // request has just become boarded, which drops the pickup detour.
                if (tripReqState != TripRequest.STATE_ACCEPTED) {
                    //recalculation is forced when the request got updated to state 6 (boarded).
                    updateRouteIfRequired(context, apiManager, userLastLocation, null,
                            hasRequestUpdate && tripReqState == TripRequest.STATE_BOARDED);
                }

                // On a new requested or accepted state the partner id follows the request's
                // pedestrian.
                if(hasRequestUpdate && (tripReqState == TripRequest.STATE_REQUESTED || tripReqState == TripRequest.STATE_ACCEPTED)){
                    tripState.pedestrianId = tripRequest.getPedestrian().getId();
                }
            }

            if(Profile.MODE_DRIVER == mode && hasRequestUpdate && tripReqState == TripRequest.STATE_BOARDED){
                // The distance at boarding is saved so the reward check can measure the distance
                // ridden since then.
                tripState.hasBoardedPedestrian = true;
                tripState.tripDistanceWhenPedBoardedInMeters = tripState.tripDistanceMeters;
            }

            if(Profile.MODE_DRIVER == mode && hasRequestUpdate && tripReqState == TripRequest.STATE_ARRIVED) {
                // On arrival the request moves to the review list and the stored request is
                // cleared.
                dropOffPedestrian(context);
            }
        }

        tripStateStore.saveDataWrapped(event.getOperation().getContext(), tripState);

        if(hasRequestUpdate){
            // Listeners get the event's request, which carries the expired state set above.
            notifyTripRequestUpdate(context, event.getTripRequest(), event.getPartnerLoc(), mode);
        }
    }

    @WorkerThread
    private void notifyTripRequestUpdate(Context context, @Nullable TripRequest tripRequest, LatLng pedestrianLoc, @Profile.Mode int mode){
        // Maps the partner location and this device's location onto driver and pedestrian roles.
        // In driver mode it also needs busLinesTripInteractor to be non-null.
        LatLng driverLastLoc = null;
        //pedestrianLoc holds the partner location; in driving mode the partner is the pedestrian.
        if(mode == Profile.MODE_DRIVER){
            driverLastLoc = userLastLocation != null ? new LatLng(userLastLocation.getLatitude(), userLastLocation.getLongitude()) : null;
            pedestrianLoc = (pedestrianLoc != null) ? pedestrianLoc : ((tripRequest != null) ? tripRequest.getPedestrian().getLastKnownLocation() : null);
            busLinesTripInteractor.onRequestUpdated(tripRequest, userLastLocation, tripState.partnerLastKnownLoc);
        }else{
            //in walking mode the partner is the driver and the pedestrian location is our location.
            driverLastLoc = pedestrianLoc;
            pedestrianLoc = userLastLocation != null ? new LatLng(userLastLocation.getLatitude(), userLastLocation.getLongitude()) : null;
        }
        LogUtils.d(TAG, "onLocalEventReceived: " + tripRequest);
        new TripRequestUpdateEvent(tripRequest, trip, driverLastLoc, pedestrianLoc, null, null, mode).fire(context);
    }

    /**
     * Helper condition to make a request as update request.
     *
     * @param tripRequest tripRequest to compare with the current one.
     * @return true when the request is updated in comparison to old request.
     */
    private boolean isUpdatedTripRequest(TripRequest tripRequest) {
        // The identity check covers two nulls. With no stored request any non-null one is new, and
        // once one is stored a null event request never counts.
        if(this.tripRequest == tripRequest){
            return false;
        }
        if(this.tripRequest == null){
            return true;
        }else if(tripRequest == null){
            return false;
        }else{
            return (!TextUtils.equals(tripRequest.getId(), this.tripRequest.getId())) || (tripRequest.getState() != this.tripRequest.getState());
        }
    }

    public void adjustTripRouteToPassByPedestrian(Context context, ApiManager apiManager, LatLng pedestrianLastKnownLoc){
        // The pedestrian location is stored first, so later location updates keep routing toward
        // it until boarding.
        tripState.partnerLastKnownLoc = pedestrianLastKnownLoc;
        updateRouteIfRequired(context, apiManager, userLastLocation, pedestrianLastKnownLoc, false);
    }

    private void updateRouteIfRequired(Context context, ApiManager apiManager, Location currentLocation, @Nullable LatLng pedestrianLoc, boolean forceRecalculation) {
        // Locks this instance because the partner handler reaches this path through
        // adjustTripRouteToPassByPedestrian as well.
        synchronized (this){
            //Integer.MIN_VALUE: no recalculation, 1: driver off track, 2: pedestrian off track or forced recalculation.
            int state = Integer.MIN_VALUE;

            //Do not recalculate route in this case
            if (currentLocation == null) {
                return;
            }
            LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            // A location within 50 m of the route polyline, measured along geodesics, counts as on
            // track.
            boolean isUserOnTrack = PolyUtil.isLocationOnPath(currentLatLng, getTrip().getRoute().getRoutePoints(), true, RECALCULATION_DISTANCE);
            if(!isUserOnTrack){
                // An off-route location within 50 m of the one recorded after the last
                // recalculation is skipped, so the driver is not rerouted again at the same spot;
                // 30 m away skips, 80 m recalculates.
                if(lastOffRoadLocation == null || !isUserOffRoad(lastOffRoadLocation, currentLocation)){
                    state = UpdateDriverRouteEvent.REASON_LOCATION_UPDATE;
                }
            }else{
                //reset off road location.
                lastOffRoadLocation = null;
            }

            // The pedestrian is checked only against the part of the route from the driver onward.
            // A null pedestrian location counts as on track.
            boolean isPedestrianOnTripTrack = pedestrianLoc == null || PolyUtil.isLocationOnPath(pedestrianLoc,
                    GeoRouteCalculator.getPointListFromUserLocation(getTrip().getRoute().getRoutePoints(), currentLatLng), true, RECALCULATION_DISTANCE);
            if(!isPedestrianOnTripTrack){
                if(tripState.pedestrianLastOffRoadLocation == null || !isUserOffRoad(Utils.toLocation(tripState.pedestrianLastOffRoadLocation), Utils.toLocation(pedestrianLoc))){
                    state = UpdateDriverRouteEvent.REASON_PICKUP_PEDESTRIAN;
                }
            }else{
                tripState.pedestrianLastOffRoadLocation = null;
            }

            if(forceRecalculation){
                // A forced recalculation overrides whatever reason was found.
                state = UpdateDriverRouteEvent.REASON_PICKUP_PEDESTRIAN;
            }

            if (state != Integer.MIN_VALUE) {
                try {
                    LogUtils.v("Trip Status Recalculation started");
                    // The passed stretch is cut with the old lastLocOnRoute before the route is
                    // replaced.
                    ArrayList<LatLng> currentPassedPoints = GeoRouteCalculator.getPointsToUserLocationOnRoute(getTrip().getRoute().getRoutePoints(), lastLocOnRoute);

                    // Asks for a route from lastLocOnRoute to the last point of the current route,
                    // also given the current position and the pedestrian location, which may be
                    // null.
                    DirectionsResponse result = apiManager.findDrivingRoute(lastLocOnRoute, getTrip().getRoute().getLastPoint(), currentLatLng, pedestrianLoc);
                    Route route = null;
                    JsonObject routeJson = null;
                    if ((result.getRouteResponses() != null) && (!result.getRouteResponses().isEmpty())) {
                        // Get the first route and it is assumed that we will get a single leg
                        route = result.getRouteResponses().get(0).getLegResponses().get(0).toModel();
                        routeJson = result.getRouteResponses().get(0).getLegsJsonArray().get(0).getAsJsonObject();
                    }

                    if ((route != null) && (route.getRoutePoints() != null)) {
                        LogUtils.logToFile("Trip Status", "Recalculation ended successfully");

                        // The trip gets the new route before the event fires, so listeners read
                        // the updated trip.
                        getTrip().setRoute(route);
                        getTrip().setGooglePolyline(result.getGooglePolyline());

                        new UpdateDriverRouteEvent(state, route).fire();

                        // The uploaded polyline is every earlier passed point, then the newly
                        // passed stretch, then the new route decoded from its encoded form.
                        String mergedPolyLines = appendNewPolyLine(ListUtils.appendInNewList(allPassedPoints, currentPassedPoints), result.getGooglePolyline());
                        LogUtils.v("UpdateTripRouteOperation", "" + apiManager.updateTrip(trip.getId(), trip.getDestination(), routeJson, mergedPolyLines, getTrip().getWazePolyline()));

                        // The passed stretch is recorded only after a successful route change, so
                        // the next cut starts on the new route.
                        allPassedPoints.addAll(currentPassedPoints);

                        //remember the off track locations that are still off the new route.
                        if(!PolyUtil.isLocationOnPath(currentLatLng, route.getRoutePoints(), true, RECALCULATION_DISTANCE)){
                            lastOffRoadLocation = currentLocation;
                        }

                        if(pedestrianLoc != null && !PolyUtil.isLocationOnPath(pedestrianLoc, route.getRoutePoints(), true, RECALCULATION_DISTANCE)){
                            // Stored in tripState so the 50 m skip rule also applies to the
                            // pedestrian after a restart.
                            tripState.pedestrianLastOffRoadLocation = pedestrianLoc;
                        }

                    } else {
                        LogUtils.logToFile("Trip Status", "Recalculation failed");
                    }
                } catch (Throwable th){
                    // Any failure, including a response without legs, is tracked, and the trip
                    // keeps its old route.
                    TrackersManager.trackHandledException(th);
                }

            } else {
                // lastLocOnRoute moves only when no recalculation is needed, so during off-route
                // driving it stays at the last on-track point.
                lastLocOnRoute = currentLatLng;
            }
        }
    }

    /**
     * Location that was still off the newly calculated route. updateRouteIfRequired resets it to
     * null whenever the driver is back on track.
     */
    private Location lastOffRoadLocation;

    private boolean isUserOffRoad(Location oldLocation, Location newLocation){
        // True when the new location is within 50 m of the old one, which suppresses another
        // recalculation. A null old location gives false.
        return oldLocation != null && oldLocation.distanceTo(newLocation) <= RECALCULATION_DISTANCE;
    }

    private String appendNewPolyLine(ArrayList<LatLng> latLngList, String newPolyLine){
        // Decodes the encoded polyline and appends it after the given points before encoding the
        // whole list again.
        List<LatLng> oldPolyLine = PolyUtil.decode(newPolyLine);
        ArrayList<LatLng> polyLine = new ArrayList<>();
        polyLine.addAll(latLngList);
        polyLine.addAll(oldPolyLine);
        return PolyUtil.encode(polyLine);
    }

    private String appendNewPolyLine(ArrayList<LatLng> latLngList, List<LatLng> latLngList2){
        // Variant for a second stretch given as points rather than as an encoded polyline.
        ArrayList<LatLng> polyLine = new ArrayList<>();
        polyLine.addAll(latLngList);
        polyLine.addAll(latLngList2);
        return PolyUtil.encode(polyLine);
    }

    /**
     * Update waze polyline.
     * @param wazePolyline Waze polyline.
     */
    public void updateWazePolyline(String wazePolyline) {
        // Without a trip the polyline is dropped. Otherwise it is stored on the trip and the whole
        // trip is sent asynchronously.
        if(trip == null){
            return;
        }
        trip.setWazePolyline(wazePolyline);
        updateTripRoute();
    }

    /**
     * Sends the updated trip route.
     */
    private void updateTripRoute() {
        new UpdateTripRouteOperation(REQUEST_ID_UPDATE_TRIP, DralaVikApp.getContext(), trip).executeAsync();
    }

    /**
     * Finish trip, and notify back end that current trip has ended. Stop
     * listener of points update. This method has to be called in case of the trip ended, Or
     * the trip canceled.
     *
     * @return trip that ended.
     */
    @WorkerThread
    public Trip finishTrip(Context context, ApiManager apiManager, @Trip.FinishReason int reason) {
        // Unregisters first, so no further location or partner events reach the state being
        // cleared.
        EventBus.getDefault().unregister(this);
        Trip trip = this.trip;
        User pedProfile = null;
        try {
            if(tripState != null){
                if(tripState.isCurrentUserDriver()) {
                    String encodedPolyline = null;
                    // For a driver, the stretch up to lastLocOnRoute is appended to the earlier
                    // passed points. If the cut returns null, only the earlier points are sent.
                    ArrayList<LatLng> currentPassedPoints = GeoRouteCalculator.getPointsToUserLocationOnRoute(this.trip.getRoute().getRoutePoints(), lastLocOnRoute);
                    if(currentPassedPoints != null){
                        encodedPolyline = appendNewPolyLine(allPassedPoints, currentPassedPoints);
                    }else{
                        encodedPolyline = PolyUtil.encode(allPassedPoints);
                    }
                    // Pending kilometers are pushed before the finish call. The result is not
                    // used.
                    pushUpdatesToBackend(context, userManager, apiManager,trip.getId(), tripState.cachedDistanceKm);
                    apiManager.finishTrip(getTrip().getId(), reason, encodedPolyline, getTrip().getWazePolyline(), Utils.toLatLng(userLastLocation), context);
                    // The event carries the pedestrian only when one boarded and has not been
                    // reviewed. A pedestrian always gets the driver as partner.
                    if (tripState.hasBoardedPedestrian && tripRequest != null && !tripState.hasReviewedPedestrian) {
                        pedProfile = tripRequest.getPedestrian();
                    }
                    lastLocOnRoute = null;
                }

                if(tripState.isCurrentUserPedestrian()) {
                    pedProfile = this.trip.getDriver();
                }
            }
        }catch (Throwable exception){
            // Errors are tracked, and the cleanup in finally still runs.
            TrackersManager.trackHandledException(exception);
        } finally {
            // The reported duration is in milliseconds since the state was created. The totals
            // come from tripState before it is cleared.
            new TripFinishedEvent(reason, getTrip(), ((System.currentTimeMillis() - tripState.startTime)), tripState.tripDistanceMeters, pedProfile, tripState.mode, tripState.gainedHopiz, tripState.gainedLotteries, tripState.gainedMoney).fire();
            // The drop-off must come before removeRequestData, so the current request reaches the
            // review list before tripRequest is cleared.
            dropOffPedestrian(context);
            removeRequestData(context);
            pedestrianDestination = null;
            busLinesTripInteractor = null;
        }
        // Returns the trip captured before the fields were cleared.
        return trip;
    }

    public void removeRequestData(Context context){
        // Leaves pedestrianDestination, the review lists, lastLocOnRoute and
        // busLinesTripInteractor as they are, and deletes the stored state file.
        trip = null;
        allPassedPoints = null;
        tripRequest = null;
        tripState = null;
        userLastLocation = null;
        propositionPedLoc = null;
        tripStateStore.delete(context);
    }

    /**
     * Check if user reached his destination or not.
     *
     * @param location user's current location.
     * @return true when the user reached his destination.
     */
    private boolean isReachedDestination(Location location) {
        // Check if user reached his destination using two ways
        // The first one by distance to the last point in the route
        float[] distance = new float[1];
        // The last route point; a route without points cannot be checked.
        LatLng endPointLatLng = getTrip().getRoute().getRoutePoints().get(getTrip().getRoute().getRoutePoints().size() - 1);
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), endPointLatLng.latitude, endPointLatLng.longitude, distance);
        // The second one by checking the remaining distance
        double remainingDistance = GeoRouteCalculator.calculateRemainingDistance(getTrip().getRoute().getRoutePoints(), location);
        // Both checks must pass. Being within 100 m in a straight line while still far along the
        // route does not count as arrival.
        return distance[0] < DISTANCE_TO_REACH_DESTINATION && remainingDistance < DISTANCE_TO_REACH_DESTINATION;
    }

    /**
     * Adds the distance between the two locations to the trip distance and updates the
     * kilometers not yet sent to the backend.
     *
     * @param from first location from where the trip distance calculated.
     * @param to last location until where the trip distance calculated.
     * @return cached kilometers not yet sent.
     */

    private int updateDistance(Context context, @Nullable Location from, @NonNull Location to) {
        // Nothing is added when there is no previous location or the coordinates are identical,
        // but the timestamp is still updated.
        double metersFromLastLocation = 0f;
        if((from != null) && ((to.getLatitude() != from.getLatitude()) || (to.getLongitude() != from.getLongitude()))) {
            LogUtils.v("Location update while active trip current: " + to.getLatitude() + "," + to.getLongitude() + " && lastKnown: " + from.getLatitude() + ", " + from.getLongitude());
            metersFromLastLocation = from.distanceTo(to);
            // if the last update is 2 minutes old or more, use the distance along the route when it is longer.
            if((tripState.lastLocationTime != 0) && (calculateDifferenceTime(to) >= 2)){
                double metersNormalization = GeoRouteCalculator.getDistanceBetween2PointsOnRoute(new LatLng(to.getLatitude(), to.getLongitude()), new LatLng(from.getLatitude(), from.getLongitude()), getTrip().getRoute().getRoutePoints(), false);
                if(metersNormalization > metersFromLastLocation){
                    metersFromLastLocation = metersNormalization;
                }
            }
        }

        //total distance in meters
        tripState.tripDistanceMeters += metersFromLastLocation;

        //kilometers travelled and not yet sent
        int unsentDistanceKm = ((int)(tripState.tripDistanceMeters / 1000) - tripState.sentDistanceKm);

        // Whole kilometers are truncated; for example, 3700 m with 2 km already sent gives 1. The
        // cached value only grows here and shrinks in pushUpdatesToBackend.
        if(unsentDistanceKm > tripState.cachedDistanceKm){
            tripState.cachedDistanceKm = unsentDistanceKm;
        }
        // Fractional total in kilometers, kept apart from the metre total and used for the
        // start-tracking threshold.
        tripState.tripDistanceKm += metersFromLastLocation * 1.0 / 1000;
        // The location's own timestamp, used by calculateDifferenceTime on the next update.
        tripState.lastLocationTime = to.getTime();
        return tripState.cachedDistanceKm;
    }

    @WorkerThread
    private boolean pushUpdatesToBackend(Context context, UserManager userManager, ApiManager apiManager, String tripId, int cachedDistanceKm) {
        // Returns true only when the server reports gained lotteries. A failed request returns
        // false and leaves the cached kilometers for the next push.
        boolean lotteryAdded = false;
        //If not added before and the distance for lotteries is greater that max lottery distance
        if(!tripState.lotteryAdded && cachedDistanceKm >= distanceToWinLotteryKm) {
            //Increase offline count of lotteries by one.
            userManager.increaseOfflineLotteryCount(context);
            tripState.lotteryAdded = true;
            lotteryAdded = true;
        }
        try {
            UpdateDistanceResponse updateDistanceResponse = apiManager.updateTripDistance(tripId, cachedDistanceKm, lotteryAdded);
            //update lotteries and hopiz counts sent by the server.
            userManager.updateLotteriesAndHopiz(context, updateDistanceResponse.getDailyLotteryCount(), updateDistanceResponse.getLotteriesGained(),updateDistanceResponse.getDailyHopizCount(),updateDistanceResponse.getHopizGained());
            // Subtracts only what was sent, so kilometers cached during the call are kept; with a
            // cached value equal to the argument it becomes 0.
            tripState.cachedDistanceKm = tripState.cachedDistanceKm - cachedDistanceKm;
            // sentDistanceKm grows with each push, so the next unsent value in updateDistance
            // starts after it.
            tripState.sentDistanceKm += cachedDistanceKm;
            tripState.gainedLotteries += updateDistanceResponse.getLotteriesGained();
            tripState.gainedHopiz += updateDistanceResponse.getHopizGained();
            lotteryAdded = updateDistanceResponse.getLotteriesGained() > 0;
            if(lotteryAdded){
                userManager.decreaseLotteryCount(context);
            }
        } catch (Throwable th){
            TrackersManager.trackHandledException(th);
            return false;
        }
        return lotteryAdded;
    }

    /**
     * Calculate difference between the location time and last location time in minutes.
     *
     * @param to location update.
     * @return time spacing.
     */
    private long calculateDifferenceTime(Location to) {
        // Whole minutes, taken modulo 60: 150 s gives 2, and 62 minutes also gives 2.
        long diffInMin = 0;
        try {
            diffInMin = ((to.getTime() - tripState.lastLocationTime) / (60 * 1000)) % 60;
        } catch (Exception e) {
            TrackersManager.trackHandledException(e);
        }
        return diffInMin;
    }

    public LatLng getDestination(){
        // Needs an active trip with a route.
        return getTrip().getRoute().getLastPoint();
    }

    @Nullable
    public String getActiveTripId(){
        // Null when no trip is loaded.
        return getTrip() != null ? getTrip().getId() : null;
    }

    @Nullable
    public String getActiveDestinationId() {
        return getPedestrianDestination() != null ? getPedestrianDestination().getId() : null;
    }

    @Nullable
    public String getTripPartnerId() {
        // The partner depends on the mode stored in the state: the driver for a pedestrian, the
        // pedestrian otherwise.
        return (tripState != null) ?  tripState.getPartnerId() : null;
    }

    @Nullable
    public String getPedestrianId(){
        return (tripState != null) ? tripState.pedestrianId : null;
    }

    public boolean hasActiveTrip(){
        // A trip without a destination does not count, and location updates are ignored for it.
        return getTrip() != null && getTrip().getDestination() != null;
    }

    public boolean hasActivePedestrianDestination(){
        return getPedestrianDestination() != null;
    }

    public boolean hasPendingTripRequest(){
        // Only a request still waiting for the driver's answer counts.
        return tripRequest != null && tripRequest.getState() == TripRequest.STATE_REQUESTED;
    }

    public static boolean hasRequestExpired(TripRequest tripRequest){
        // Expired when the request is still waiting and older than the configured minutes; for
        // example, 10 minutes means created over 600,000 ms ago.
        return tripRequest != null
                &&  tripRequest.getState() == TripRequest.STATE_REQUESTED
                && Calendar.getInstance().getTimeInMillis() > ( tripRequest.getCreatedOn() + (ConfigurationManager.getRequestExpirationTime() * ConstHelper.MINUTE_IN_MILLI));
    }

    public static boolean isDestinationActiveNow(PedestrianDestination pedestrianDestination) {
        // Active once creation time plus activeAfter minutes is in the past.
        return Utils.createCalendarWithDelay( pedestrianDestination.getCreationTime(), Calendar.MINUTE,  pedestrianDestination.getActiveAfter()).getTimeInMillis() < Calendar.getInstance().getTimeInMillis();
    }

    public boolean isPedestrianBoarded(){
        return tripRequest != null && tripRequest.getState() == TripRequest.STATE_BOARDED;
    }

    public Trip getTrip() {
        return trip == null ? null : trip;
    }

    public TripRequest getTripRequest() {
        return tripRequest;
    }

    public boolean isTripStartedWithDelay() {
        // A delay of 0 means an immediate trip.
        return tripState != null && (tripState.afterMinutes) > 0;
    }

    public long getTripStartTime(){
        // Returns -1 when no trip is running.
        return tripState != null ? tripState.startTime : -1;
    }

    public double getTripDistanceMeters(){
        // Returns -1 when no trip is running.
        return tripState != null ? tripState.tripDistanceMeters : -1;
    }

    public void cancelTripRequest(Context context){
        // Does nothing without a trip state.
        if(tripState == null){
            return;
        }
        //The driver stops tracking the pedestrian but keeps the trip.
        if(tripState.isCurrentUserDriver()) {
            tripState.partnerLastKnownLoc = null;
            tripState.pedestrianId = null;
        }

        //The pedestrian removes the whole request data.
        if(tripState.isCurrentUserPedestrian()) {
            removeRequestData(context);
        }
    }

    public TripRequest dropOffPedestrian(Context context){
        // Returns the request dropped off, or null when there is none. It needs tripState to be
        // non-null whenever a request exists.
        TripRequest droppedTripRequest = tripRequest;
        if(droppedTripRequest == null){
            return null;
        }
        tripState.hasRiderArrived = true;
        // The trip is attached so the queued request still carries it after trip is cleared.
        tripRequest.setTrip(trip);
        addTripRequestToBeReviewed(tripRequest);
        tripRequest = null;
        return droppedTripRequest;
    }

    //requests that were already reviewed are not added again.
    private void addTripRequestToBeReviewed(TripRequest tripRequest){
        // Uses TripRequest.equals to match requests.
        if(!reviewedRequests.contains(tripRequest)){
            requestsToBeReviewed.add(tripRequest);
        }
    }

    //drops off the current pedestrian, then returns the distinct requests that should be reviewed.
    public List<TripRequest> getAllRequestsForReview(Context context){
        // Side effect: any current request is moved to the review list and cleared first.
        dropOffPedestrian(context);

        List<TripRequest> allTripRequest = new ArrayList<>();
        for (TripRequest tripRequest : requestsToBeReviewed){
            // Keeps arrived or boarded requests once each, compared with equals, in queue order.
            if(TripManager.shouldRequestBeReviewed(tripRequest) && !allTripRequest.contains(tripRequest)){
                allTripRequest.add(tripRequest);
            }
        }
        return allTripRequest;
    }

    public void removeTripRequest(TripRequest tripRequest){
        // Clears the current request only when it equals the given one, and always removes it from
        // the review queue.
        if(tripRequest != null && tripRequest.equals(this.tripRequest)){
            removeTripRequest();
        }
        requestsToBeReviewed.remove(tripRequest);
    }

    public TripState getTripState() {
        return tripState;
    }

    public static boolean shouldRequestBeReviewed(TripRequest tripRequest) {
        // Only requests that reached boarding or arrival are worth reviewing.
        return (tripRequest != null) && ((tripRequest.getState() == TripRequest.STATE_ARRIVED) || (tripRequest.getState() == TripRequest.STATE_BOARDED));
    }

    public static int calculateRemainingMinutes(long startTime, int minutesFromStart) {
        // Rounded to whole minutes; for example, 14.6 minutes left gives 15. It is negative once
        // the start time plus delay has passed.
        double remainingTimeInMilliseconds = (startTime + (minutesFromStart * 60 * 1000L)) - Calendar.getInstance().getTimeInMillis();
        return (int) Math.round((remainingTimeInMilliseconds * 1.0 / (60 * 1000)));
    }

    public static ArrayList<Trip> filterTripsWithDestinationLocation(List<Trip> trips, PedestrianDestination pedestrianDestination, Profile profile){
        final ArrayList<Trip> filteredTrips = new ArrayList<>();

        LatLng pedestrianDestinationLatLng = pedestrianDestination.getLatLng();
        // The favorite check runs once and is reused for every trip.
        boolean destinationIsFavorite = (UserManager.getFavAddress(pedestrianDestination.getAddressObject(), profile) != null);

        // Null trips give an empty list, but only after the destination has been read, so
        // pedestrianDestination must be non-null.
        if(trips == null){
            return filteredTrips;
        }

        Trip currentTrip;
        for(int i = 0; i < trips.size(); i++){
            //keep trips passing by the destination, or with soi intersections when the destination is a favorite.
            currentTrip = trips.get(i);
            // A trip is kept when the destination lies within the configured search radius of its
            // route, or when it has soi intersections and the destination is a favorite.
            boolean locInSoiPath = PolyUtil.isLocationOnPath(pedestrianDestinationLatLng, currentTrip.getRoutePoints(), true, ConfigurationManager.getTripSearchRadius())
                    ||  (currentTrip.hasSoiIntersections() && destinationIsFavorite);
            if(!locInSoiPath){
                continue;
            }
            filteredTrips.add(currentTrip);
        }
        return filteredTrips;
    }

    /**
     * Persisted snapshot of the running trip, saved through the data file store and rebuilt with
     * the empty constructor. TripManager changes its private fields directly.
     */
    public static final class TripState {

        private long startTime;

        private String tripId;

        private int afterMinutes;

        /**
         * Whole kilometers already reported to the backend.
         */
        private int sentDistanceKm = 0;

        /**
         * Whole kilometers driven but not yet reported. pushUpdatesToBackend subtracts what it
         * sends.
         */
        private int cachedDistanceKm = 0;

        /**
         * Running total in kilometers, including fractions.
         */
        private double tripDistanceKm = 0;

        /**
         * Running total in meters. updateDistance derives whole kilometers from it.
         */
        private double tripDistanceMeters;

        /**
         * Set when the offline lottery count was raised, which happens at most once per trip.
         */
        private boolean lotteryAdded;

        /**
         * Timestamp in milliseconds of the last accepted location, or 0 before the first one.
         */
        private long lastLocationTime;

        private int gainedLotteries;

        private double gainedMoney;

        private int gainedHopiz;

        private boolean driverRewarded;

        private boolean tripStarted;

        private boolean tripStartedEventFired;

        private String requestId;

        private String driverId;

        private String pedestrianId;

        /**
         * Last location of the partner from polling, or the pedestrian location set by
         * adjustTripRouteToPassByPedestrian.
         */
        private LatLng partnerLastKnownLoc;

        /**
         * Pedestrian location that stayed off the recalculated route. It limits repeated
         * recalculations for the pickup.
         */
        private LatLng pedestrianLastOffRoadLocation;

        /**
         * Decides which id is the partner and which side of finishTrip runs.
         */
        private @Profile.Mode int mode;

        private boolean hasBoardedPedestrian;

        private boolean hasReviewedPedestrian;

        private boolean destinationIsFavorite;

        private boolean hasRiderArrived;

        /**
         * Total meters at boarding. The ride distance for the reward is measured from it.
         */
        private double tripDistanceWhenPedBoardedInMeters;

        /**
         * Set after the lottery sound, but no code in this class reads it.
         */
        private boolean driverNotificationSoundPlayed;

        public boolean thirdPartyDismissed;

        public boolean tripPublishedHintDisplayed;

        public TripState(){//Gson construct.
        }

        public String getTripId() {
            return tripId;
        }

        public String getRequestId() {
            return requestId;
        }

        public int getAfterMinutes() {
            return afterMinutes;
        }

        public boolean isTripStarted() {
            return tripStarted;
        }

        public long getLastLocationTime() {
            return lastLocationTime;
        }

        /**
         * Distances, rewards and flags start at zero or false. Callers fill in the ids afterwards.
         */
        public TripState(long startTime, String tripId, int afterMinutes, @Profile.Mode int mode) {
            this.startTime = startTime;
            this.tripId = tripId;
            this.afterMinutes = afterMinutes;
            this.mode = mode;
        }

        public int getSentDistanceKm() {
            return sentDistanceKm;
        }

        public int getCachedDistanceKm() {
            return cachedDistanceKm;
        }

        public double getTripDistanceKm() {
            return tripDistanceKm;
        }

        public double getTripDistanceMeters() {
            return tripDistanceMeters;
        }

        public boolean isLotteryAdded() {
            return lotteryAdded;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getGainedLotteries() {
            return gainedLotteries;
        }

        public double getGainedMoney() {
            return gainedMoney;
        }

        public int getGainedHopiz() {
            return gainedHopiz;
        }

        public boolean isDriverRewarded() {
            return driverRewarded;
        }

        public boolean isTripStartedEventFired() {
            return tripStartedEventFired;
        }

        public boolean isDriverNotificationSoundPlayed() {
            return driverNotificationSoundPlayed;
        }

        public String getDriverId() {
            return driverId;
        }

        public String getPedestrianId() {
            return pedestrianId;
        }

        public LatLng getPartnerLastKnownLoc() {
            return partnerLastKnownLoc;
        }

        public LatLng getPedestrianLastOffRoadLocation() {
            return pedestrianLastOffRoadLocation;
        }

        public int getMode() {
            return mode;
        }

        public boolean isHasBoardedPedestrian() {
            return hasBoardedPedestrian;
        }

        public boolean isHasReviewedPedestrian() {
            return hasReviewedPedestrian;
        }

        public boolean isDestinationIsFavorite() {
            return destinationIsFavorite;
        }

        public boolean isHasRiderArrived() {
            return hasRiderArrived;
        }

        public double getTripDistanceWhenPedBoardedInMeters() {
            return tripDistanceWhenPedBoardedInMeters;
        }

        public void setThirdPartyDismissed(boolean thirdPartyDismissed) {
            this.thirdPartyDismissed = thirdPartyDismissed;
        }

        public boolean isThirdPartyDismissed() {
            return thirdPartyDismissed;
        }

        public void setTripPublishedHintDisplayed(boolean tripPublishedHintDisplayed) {
            this.tripPublishedHintDisplayed = tripPublishedHintDisplayed;
        }

        public boolean isTripPublishedHintDisplayed() {
            return tripPublishedHintDisplayed;
        }

        public String getPartnerId(){
            // A pedestrian's partner is the driver; any other mode's partner is the pedestrian.
            return (mode == Profile.MODE_PEDESTRIAN) ? driverId : pedestrianId;
        }

        public boolean isCurrentUserDriver(){
            return mode == Profile.MODE_DRIVER;
        }

        public boolean isCurrentUserPedestrian(){
            return mode == Profile.MODE_PEDESTRIAN;
        }
    }
}
