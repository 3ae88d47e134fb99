/*
 * Drives the driver's active-trip screen: it exposes LiveData that the UI observes and turns
 * EventBus events and async operation results into updates of that data or into named UI actions.
 * The constructor takes the TripManager singleton, loads the current trip or starts a restore,
 * registers on the bus, seeds default values, queues the initial actions, links the two mediator
 * holders to their sources and starts a one-second timer. User actions such as accepting a
 * request, cancelling the trip or reviewing raise a loading overlay and launch an operation. The
 * matching bus handler clears that overlay and queues a follow-up action. onCleared unregisters
 * from the bus and stops the timer.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip;

import android.app.Application;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.OuiWazeManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.ThirdPartyNavigationHelper;
import com.dralavik.drd.controller.interactor.BusLinesTripInteractor;
import com.dralavik.drd.controller.operation.FinishTripOperation;
import com.dralavik.drd.controller.operation.RateTripRequestOperation;
import com.dralavik.drd.controller.operation.RestoreActiveTripOperation;
import com.dralavik.drd.controller.operation.UpdateTripRequestOperation;
import com.dralavik.drd.events.BusLineUpdateEvent;
import com.dralavik.drd.events.LocationUpdateEvent;
import com.dralavik.drd.events.UpdateDriverRouteEvent;
import com.dralavik.drd.events.UpdatePartnerLocationEvent;
import com.dralavik.drd.events.WazeStateChangedEvent;
import com.dralavik.drd.events.trip.PropositionEndedEvent;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Review;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.ui.helper.fragment.LoadingViewOwner;
import com.dralavik.drd.ui.helper.livedata.QuickLiveData;
import com.dralavik.drd.ui.helper.livedata.QuickMediatorLiveData;
import com.dralavik.drd.ui.helper.viewmodel.BaseViewModel;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.DistanceTimeModel;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.FullTripInfo;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.MarkerLocation;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.RequestFullInfo;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.ThirdPartyConf;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriverTripViewModel extends BaseViewModel {
    /**
     * Keys passed to addAction for the UI to react to; some carry a payload, such as the
     * destination for navigation and proposition hiding, or the reason for a route change.
     */
    private final static String ACTION_HIDE_PROPOSITION_VIEWS = "ACTION_HIDE_PROPOSITION_VIEWS";
    private final static String ACTION_SHOW_BOARDED_DIALOG = "ACTION_SHOW_BOARDED_DIALOG";
    private final static String ACTION_TO_NAVIGATION_APP = "ACTION_TO_NAVIGATION_APP";
    private final static String ACTION_LOCATE_USER = "ACTION_LOCATE_USER";
    private final static String ACTION_HIDE_REQUEST_VIEWS = "ACTION_HIDE_REQUEST_VIEWS";
    private final static String ACTION_HIDE_PUBLISH_INFO = "ACTION_HIDE_PUBLISH_INFO";
    private final static String ACTION_HIDE_REVIEW_VIEWS = "ACTION_HIDE_REVIEW_VIEWS";
    private final static String ACTION_SHOW_ROUTE_CHANGED = "ACTION_SHOW_ROUTE_CHANGED";


    /**
     * Set to false once a request arrives in STATE_REQUESTED; nothing in this class sets it back
     * to true.
     */
    public boolean autoZoom = true;
    /**
     * Epoch milliseconds from TripManager; -1 means unknown, and calculateTime then reports 0:00.
     */
    private long tripStartTime = -1;

    /*
    Businesses
     */
    TripManager tripManager;

    /*
    Data
     */
    private MutableLiveData<Address> destinationLiveData = new MutableLiveData<>();
    private MediatorLiveData<Integer> addressBarStatusLiveData = new MediatorLiveData<>();
    /**
     * This holder and fullRequestInfoLiveData each keep one object created in setDefaultValues,
     * which is mutated in place and published again rather than replaced.
     */
    private MediatorLiveData<FullTripInfo> fullTripInfoLiveData = new MediatorLiveData<>();
    private QuickMediatorLiveData<RequestFullInfo> fullRequestInfoLiveData = new QuickMediatorLiveData<>();
    private MutableLiveData<Boolean> isWazeConnectedLiveData = new MutableLiveData<>();
    private MutableLiveData<ThirdPartyConf> navThirdPartyLiveData = new MutableLiveData<>();
    private MutableLiveData<List<BusLine>> busLinesLiveData = new MutableLiveData<>();
    private MutableLiveData<MarkerLocation> driverLocationLiveData = new MutableLiveData<>();
    private MutableLiveData<PedestrianDestination> pedestrianDestinationLiveData = new MutableLiveData<>();
    private QuickLiveData<Trip> tripLiveData = new QuickLiveData<>();
    private MutableLiveData<BusLinesTripInteractor.BusLineWrapper> lineInProgressLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> rewardedTypeLiveData = new MutableLiveData<>();
    private MutableLiveData<DistanceTimeModel> distanceTimeLiveData = new MutableLiveData<>();

    /*
    Timer
     */
    private ScheduledExecutorService scheduler;
    /**
     * Kept so stopTimer can cancel the repeating tick.
     */
    private ScheduledFuture<?> schedulerFuture;


    /**
     * Order matters: initManagers must run first because addInitialActions reads tripManager and
     * destinationLiveData, and setDefaultValues must run before initMediatorLiveData so the update
     * methods find non-null holders and a non-null driver marker.
     */
    public DriverTripViewModel(@NonNull Application application) {
        super(application);
        initManagers();
        EventBus.getDefault().register(this);
        setDefaultValues();
        addInitialActions();
        initMediatorLiveData();
        startTimer();
    }

    /*
    Getters
     */
    public MutableLiveData<Address> getDestinationLiveData() {
        return destinationLiveData;
    }

    public MediatorLiveData<Integer> getAddressBarStatusLiveData() {
        return addressBarStatusLiveData;
    }

    public MediatorLiveData<FullTripInfo> getFullTripInfoLiveData() {
        return fullTripInfoLiveData;
    }

    public QuickMediatorLiveData<RequestFullInfo> getFullRequestInfoLiveData() {
        return fullRequestInfoLiveData;
    }

    public MutableLiveData<Boolean> getIsWazeConnectedLiveData() {
        return isWazeConnectedLiveData;
    }

    public MutableLiveData<ThirdPartyConf> getNavThirdPartyLiveData() {
        return navThirdPartyLiveData;
    }

    public MutableLiveData<List<BusLine>> getBusLinesLiveData() {
        return busLinesLiveData;
    }

    public MutableLiveData<MarkerLocation> getDriverLocationLiveData() {
        return driverLocationLiveData;
    }

    public MutableLiveData<PedestrianDestination> getPedestrianDestinationLiveData() {
        return pedestrianDestinationLiveData;
    }

    public MutableLiveData<BusLinesTripInteractor.BusLineWrapper> getLineInProgressLiveData() {
        return lineInProgressLiveData;
    }

    public MutableLiveData<Integer> getRewardedTypeLiveData() {
        return rewardedTypeLiveData;
    }

    public MutableLiveData<DistanceTimeModel> getDistanceTimeLiveData() {
        return distanceTimeLiveData;
    }

    /*
    Data management
     */
    private void initMediatorLiveData() {
        // Each source rebuilds the whole holder from the current values of all sources, so a
        // change to any one of them refreshes every field.
        fullRequestInfoLiveData.addSource(tripLiveData, trip -> updateRequestData());
        fullRequestInfoLiveData.addSource(pedestrianDestinationLiveData, destination -> updateRequestData());
        fullRequestInfoLiveData.addSource(driverLocationLiveData, location -> updateRequestData());
        fullTripInfoLiveData.addSource(pedestrianDestinationLiveData, destination -> updateTripData());
        fullTripInfoLiveData.addSource(tripLiveData, trip -> updateTripData());
    }

    /**
     * The early return covers a holder not yet created. driverLocationLiveData is read without a
     * null check, so it relies on the default MarkerLocation set in setDefaultValues, whose
     * position may still be null before the first fix.
     */
    private void updateRequestData() {
        if (fullRequestInfoLiveData.getValue() == null)
            return;
        fullRequestInfoLiveData.getValue().setDriverLoc(driverLocationLiveData.getValue().getLatLng());
        fullRequestInfoLiveData.getValue().setDestination(pedestrianDestinationLiveData.getValue());
        fullRequestInfoLiveData.getValue().setTrip(tripLiveData.getValue());
        // The no-argument post is the form this class uses after mutating the held object in
        // place.
        fullRequestInfoLiveData.postValue();
    }

    private void updateTripData() {
        if (fullTripInfoLiveData.getValue() == null)
            return;
        // Trip and pedestrian destination may be null here. activeAfter is copied only while a
        // trip exists, so without one the previous value stays.
        fullTripInfoLiveData.getValue().setTrip(tripLiveData.getValue());
        fullTripInfoLiveData.getValue().setPedDestination(pedestrianDestinationLiveData.getValue());
        if (tripLiveData.getValue() != null)
            fullTripInfoLiveData.getValue().setActiveAfter(tripLiveData.getValue().getActiveAfter());
        // Posts the same instance that was just mutated.
        fullTripInfoLiveData.postValue(fullTripInfoLiveData.getValue());
    }

    private void addInitialActions() {
        // A trip started with a delay skips the jump to the navigation app. The payload may be
        // null if the trip is still being restored.
        if (!tripManager.isTripStartedWithDelay())
            addAction(ACTION_TO_NAVIGATION_APP, destinationLiveData.getValue());

        // The publish hint shows once per trip state: the first screen marks it displayed, and
        // later ViewModels for that state hide it at once. Nothing happens when there is no trip
        // state.
        if (tripManager.getTripState() != null && tripManager.getTripState().isTripPublishedHintDisplayed()) {
            addAction(ACTION_HIDE_PUBLISH_INFO);
        } else if (tripManager.getTripState() != null) {
            tripManager.getTripState().setTripPublishedHintDisplayed(true);
        }
    }

    private void setDefaultValues() {
        isWazeConnectedLiveData.setValue(false);
        busLinesLiveData.setValue(EarningRulesManager.getInstance().getBusLineList());
        fullRequestInfoLiveData.setValue(new RequestFullInfo());
        fullTripInfoLiveData.setValue(new FullTripInfo());
        driverLocationLiveData.setValue(new MarkerLocation());
        // Navigation app choice and auto-navigate flag are read from what
        // ThirdPartyNavigationHelper stored for this application.
        navThirdPartyLiveData.setValue(new ThirdPartyConf(ThirdPartyNavigationHelper.loadNavigationChoice(getApplication()),
                ThirdPartyNavigationHelper.loadShouldAutoNavigate(getApplication())));
    }

    private void initManagers() {
        tripManager = TripManager.getInstance(TripManager.class);
        initTripData();
    }

    /**
     * Called from the constructor and again from onRestoreTripEvent once a restored trip is
     * available.
     */
    private void initTripData() {
        if (tripManager.getTrip() != null) {

            // The start time is taken only together with a trip, so tripStartTime stays -1 while a
            // restore is pending.
            tripStartTime = tripManager.getTripStartTime();
            destinationLiveData.setValue(tripManager.getTrip().getDestination());
            tripLiveData.setValue(tripManager.getTrip());
        } else {
            // With no trip in TripManager, the trip is restored asynchronously. tripLiveData and
            // destinationLiveData stay empty until onRestoreTripEvent fills them.
            new RestoreActiveTripOperation(RestoreActiveTripOperation.class, getApplication()).executeAsync();
        }
    }

    /**
     * A null request is stored as well and clears the current request. The boarded dialog is
     * queued only after the new request has been posted.
     */
    public void onRequestUpdated(TripRequest request) {
        if (request != null && request.getState() == TripRequest.STATE_REQUESTED) {
            autoZoom = false;
        }
        fullRequestInfoLiveData.getValue().setRequest(request);
        fullRequestInfoLiveData.postValue();

        if (request != null && request.getState() == TripRequest.STATE_BOARDED) {
            addAction(ACTION_SHOW_BOARDED_DIALOG);
        }
    }

    /*
    Third-party navigation
     */
    public void update3rdNavDismissed() {
        // The dismissal is recorded only when a trip state exists; otherwise the call does
        // nothing.
        if (tripManager.getTripState() != null) {
            tripManager.getTripState().setThirdPartyDismissed(true);
        }
    }

    /**
     * May return null before the first location update, because the default marker's position may
     * be null.
     */
    public LatLng getLastKnowLocation() {
        return driverLocationLiveData.getValue().getLatLng();
    }


    /*
    Timer update
     */
    private void startTimer() {
        // The single worker thread ticks first after one second and then every second. It runs off
        // the main thread, so its updates use postValue.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        schedulerFuture = scheduler.scheduleAtFixedRate(() -> updateTimerAndDistance(), 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Safe to call twice: the null checks skip work already done. cancel(true) interrupts a tick
     * that is running. Nothing in this class restarts the timer afterwards.
     */
    public void stopTimer() {

        if (schedulerFuture != null) {
            schedulerFuture.cancel(true);
        }

        if (scheduler != null) {
            scheduler.shutdown();
        }

        schedulerFuture = null;
        scheduler = null;
    }

    private void updateTimerAndDistance() {
        // Distance comes from TripManager and elapsed time from calculateTime, and both are
        // sampled on each tick.
        distanceTimeLiveData.postValue(new DistanceTimeModel(tripManager.getTripDistanceMeters(), calculateTime()));
    }


    /**
     * Seconds are padded to two digits and minutes are not capped: 125 s gives 2:05 and 3725 s
     * gives 62:05.
     */
    public String calculateTime() {
        long tripTimeSec = (tripStartTime == -1) ? 0 : ((System.currentTimeMillis() - tripStartTime) / 1000);
        long minutes = tripTimeSec / 60;
        long seconds = tripTimeSec % 60;
        return minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * Returns metres, taken from results[0]. A missing point gives 0, though onLocationUpdate
     * handles a missing previous point on its own before using the distance.
     */
    private float distanceBetween(@Nullable LatLng orgLoc, LatLng newLoc) {
        if (orgLoc == null || newLoc == null)
            return 0;
        float[] results = new float[3];
        Location.distanceBetween(orgLoc.latitude, orgLoc.longitude,
                newLoc.latitude, newLoc.longitude, results);
        return results[0];
    }


    /*
    Bus Line in progress listening
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLineAwardProgressUpdated(BusLineUpdateEvent event) {
        event.markStickyHandled();
        lineInProgressLiveData.postValue(event.getBusLineWrapper());
    }


    /*
    Location Listening
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(LocationUpdateEvent event) {
        // The position always updates, but the bearing changes only with no earlier position, or
        // after moving over 30 metres at a speed above 5. Moving 40 m at speed 8 takes the new
        // bearing; moving 20 m keeps the old one.
        LatLng org = driverLocationLiveData.getValue().getLatLng();
        LatLng newLoc = Utils.toLatLng(event.getLocation());
        MarkerLocation marker = new MarkerLocation(event.getLocation(), newLoc,
                event.getBearing(), event.getSpeed());
        float dis = distanceBetween(org, newLoc);
        if (org == null || (dis > 30 && event.getSpeed() > 5)) {
            LogUtils.d("Updating bearing org: " + driverLocationLiveData.getValue().getBearing() + " new: " + event.getBearing() + " distance: " + dis + " accuracy: " + event.getLocation().getAccuracy());
            marker.setBearing(event.getBearing());
        } else {
            //Using the same bearing to avoid UI sudden bearing changes
            marker.setBearing(driverLocationLiveData.getValue().getBearing());
        }
        // setValue is usable because this handler runs on the main thread.
        driverLocationLiveData.setValue(marker);
    }


    /*
    Events and Operations Results management
     */

    public void rejectTripRequest(TripRequest trip) {
        // Reject, accept and cancel share the TripRequest.class loading key, which
        // onUpdateTripRequestCompleted clears.
        addLoadingObject(LoadingViewOwner.LOADING_OVERLAY, TripRequest.class);
        new UpdateTripRequestOperation(UpdateTripRequestOperation.class, getApplication(), trip, UpdateTripRequestOperation.OPERATION_REJECT).executeAsync();
    }

    public void acceptTripRequest(TripRequest trip) {
        addLoadingObject(LoadingViewOwner.LOADING_OVERLAY, TripRequest.class);
        new UpdateTripRequestOperation(UpdateTripRequestOperation.class, getApplication(), trip, UpdateTripRequestOperation.OPERATION_ACCEPT).executeAsync();
    }

    public void cancelTripRequest(TripRequest trip) {
        addLoadingObject(LoadingViewOwner.LOADING_OVERLAY, TripRequest.class);
        new UpdateTripRequestOperation(UpdateTripRequestOperation.class, getApplication(), trip, UpdateTripRequestOperation.OPERATION_CANCEL).executeAsync();
    }

    @Subscribe
    public void onUpdateTripRequestCompleted(UpdateTripRequestOperation.OperationResponse response) {
        // The overlay is cleared before the failure check, so it also goes away when the operation
        // fails.
        removeLoadingObject(TripRequest.class);
        if (response.isFailure()) {
            handleError(response);
            return;
        }

        // Accept stores the request the server returned and asks the UI to locate the user. Reject
        // and cancel only hide the request views.
        if (response.getTask() == UpdateTripRequestOperation.OPERATION_ACCEPT) {
            fullRequestInfoLiveData.getValue().setRequest(response.getTripRequest());
            fullRequestInfoLiveData.postValue();
            addAction(ACTION_LOCATE_USER);
        } else if (response.getTask() == UpdateTripRequestOperation.OPERATION_REJECT ||
                response.getTask() == UpdateTripRequestOperation.OPERATION_CANCEL) {
            addAction(ACTION_HIDE_REQUEST_VIEWS);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestoreTripEvent(RestoreActiveTripOperation.OperationResponse response) {
        // The restore started by initTripData leaves the trip in the trip manager, which fills
        // the trip data once it holds one.
        if (tripLiveData.getValue() == null && tripManager.getTrip() != null) initTripData();
    }

    @Subscribe
    public void onWazeStatChanged(WazeStateChangedEvent event) {
        // Delivered on the posting thread, hence postValue.
        isWazeConnectedLiveData.postValue(event.isNavigationStarted());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPropositionExpired(PropositionEndedEvent event) {
        addAction(ACTION_HIDE_PROPOSITION_VIEWS, event.getDestination());
    }

    @Subscribe
    public void onUpdatePartnerLocationEvent(UpdatePartnerLocationEvent event) {
        // A partner location is only applied while a request is held. Its pedestrian is
        // dereferenced without a check.
        if (fullRequestInfoLiveData.getValue() == null || fullRequestInfoLiveData.getValue().getRequest() == null)
            return;
        fullRequestInfoLiveData.getValue().getRequest().getPedestrian().setLastKnownLocation(event.getLocation());
        fullRequestInfoLiveData.postValue();
    }


    public void cancelTrip() {
        // Trip.class is the loading key that onCancelTripCompleted clears.
        addLoadingObject(LoadingViewOwner.LOADING_OVERLAY, Trip.class);
        new FinishTripOperation(null, getApplication())
                .executeAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelTripCompleted(FinishTripOperation.OperationResponse response) {
        // The overlay is cleared and any Waze connection is ended whatever the operation's
        // outcome, since the response is not checked for failure.
        removeLoadingObject(Trip.class);
        if (OuiWazeManager.getInstance().isWazeConnected())
            OuiWazeManager.getInstance().terminateWazeConnection();
    }

    public void submitReview(TripRequest request, String destination, float rating, String comment) {
        // Uses the id of the loaded trip and falls back to the request's trip id when no trip is
        // loaded yet.
        String tripId = tripLiveData.getValue() != null ? tripLiveData.getValue().getId() : request.getTripId();
        addLoadingObject(LoadingViewOwner.LOADING_OVERLAY, Review.class);
        new RateTripRequestOperation(request, tripId, rating, comment, Profile.MODE_DRIVER).executeAsync();
    }


    @Subscribe
    public void onSubmitRequestFinished(RateTripRequestOperation.OperationResponse response) {
        // The overlay is cleared before the failure check. On success the request is marked
        // reviewed in TripManager before the review views are hidden.
        removeLoadingObject(Review.class);
        if (response.isFailure()) {
            handleError(response);
            return;
        }

        tripManager.markRequestReviewed();
        addAction(ACTION_HIDE_REVIEW_VIEWS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDriverRouteEvent(UpdateDriverRouteEvent event) {
        // The route is replaced in place on the loaded trip. The post and the route-changed action
        // happen even without a trip.
        if(tripLiveData.getValue() != null){
            tripLiveData.getValue().setRoute(event.getRoute());
        }
        tripLiveData.postValue();
        addAction(ACTION_SHOW_ROUTE_CHANGED, event.getReason());
    }

    public LatLng getDestinationLatLng(){
        // Returns (0,0) while no destination is known, for example during a trip restore.
        return destinationLiveData.getValue() == null ? new LatLng(0,0) : destinationLiveData.getValue().getLatLng();
    }

    @Override
    protected void onCleared() {
        // Unregistering stops the bus from delivering events to a cleared model, and stopTimer
        // ends the background tick thread.
        EventBus.getDefault().unregister(this);
        stopTimer();
        super.onCleared();
    }

    /**
     * Once the value is 2 it is kept: calls with 1, then 2, then 1 leave 2. Because postValue
     * applies later, two quick calls can both pass the check against the older value.
     */
    public void updateRewardType(int type){
        if(rewardedTypeLiveData.getValue() == null || rewardedTypeLiveData.getValue() != 2)
            rewardedTypeLiveData.postValue(type);
    }

}
