/*
 * Runs as an Android started service that listens for device location, republishes each fix as an
 * event and, on a 5-second fixed-rate timer, posts the last fix to the server through a
 * get-all-points operation. Trip and surrounding-user results come back through the operation
 * observer and are fired as an event. The start intent's action picks the path: no action starts
 * listening and the timer, a forced-location action sends a user-chosen point at once, and the
 * stop action may start trip cancellation and then stops the service. The field
 * restoreTripDataCalled is shared by the timer thread and event handlers so that only one request
 * at a time asks the server to restore trip data. Moving the app to the background posts a
 * foreground notification and schedules listening to stop after 30 minutes.
 */
package com.dralavik.drd.controller.legacy;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.BaseOperation;
import com.dralavik.drd.controller.helper.OperationObserver;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.request.AllGeoPointsForm;
import com.dralavik.drd.controller.network.request.LatLngForm;
import com.dralavik.drd.controller.operation.GetAllGpsPointsOperation;
import com.dralavik.drd.controller.operation.RestoreActiveTripOperation;
import com.dralavik.drd.events.AppStateChangedEvent;
import com.dralavik.drd.events.HomeStateChangedEvent;
import com.dralavik.drd.events.LocationUpdateEvent;
import com.dralavik.drd.events.trip.PedAvailableTripsEvent;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.utils.LogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives fixes from CTLocationManager as a location observer and results of the operations it
 * starts as an operation observer.
 */
public class AutoStopLocationService extends Service implements CTLocationManager.CTLocationObserver,
        OperationObserver {

    /**
     * Actions broadcast by this service: the stop-location action when request validation returns
     * -1, location-disabled when no fix arrives, and logout on an authentication failure.
     */
    public static final String ACTION_STOP_LOCATION_SERVICE = "ACTION_STOP_LOCATION_SERVICE";
    public static final String ACTION_LOCATION_SERVICE_DISABLED = "ACTION_LOCATION_SERVICE_DISABLED";
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    public static final String ACTION_TRIP_ENDED = "ACTION_TRIP_ENDED";
    public static final String ACTION_SHOW_LOTTERY_SCREEN = "ACTION_SHOW_LOTTERY_SCREEN";
    /**
     * Private actions and extra key, only reachable through the static helpers below.
     */
    private static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
    private static final String ACTION_FORCE_USER_LOCATION = "ACTION_FORCE_USER_LOCATION";
    private static final String KEY_FORCE_USER_LOCATION = "KEY_FORCE_USER_LOCATION";

    private static final String REQUEST_ID_POST_ALL_GPS_POINTS = "2211";
    /**
     * Timer period in milliseconds, so sends run at 0, 5 s, 10 s and so on.
     */
    private static final long LOCATION_LISTENER_TIME_INTERVAL = 5000;

    /**
     * Both are created in startTimerForWaitingIfNeeded and reset to null in stopTimerForWaiting;
     * null means the timer is not running.
     */
    private ScheduledFuture<?> schedulerFuture;
    private ScheduledExecutorService scheduler;

    /**
     * Chooses how sendLocationUpdate builds its form and whether validation runs.
     */
    private static final int SOURCE_LOCATION_SERVICE = 1;
    private static final int SOURCE_USER_ACTION = 2;

    Handler handler;
    /**
     * Posted 30 minutes after the app goes to the background; it stops the timer and location
     * listening but leaves the service running and the observer registered.
     */
    Runnable stopListeningRunnable = new Runnable() {
        @Override
        public void run() {
            AutoStopLocationService.this.stopTimerForWaiting();
            AutoStopLocationService.this.locationManager.stopListeningToLocation();
        }
    };

    /**
     * If the service is not yet running, onCreate runs before this intent reaches onStartCommand.
     */
    public static void updateForcedUserLocation(Context context, LatLng forcedUserLocation) {
        Intent serviceIntent = new Intent(context, AutoStopLocationService.class);
        serviceIntent.setAction(ACTION_FORCE_USER_LOCATION);
        serviceIntent.putExtra(KEY_FORCE_USER_LOCATION, forcedUserLocation);
        context.startService(serviceIntent);
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final int STOP_LISTENING_AFTER = 30 /*min*/ * 60 /*sec*/ * 1000 /*millis*/;
    private UserManager userManager;

    /**
     * Set only by onLocationReceived; read by the timer thread, so sends wait until the first fix
     * arrives.
     */
    private Location userLastLocation;

    private NotificationsManager notificationsManager;
    private LatLng forcedUserLocation;

    private Runnable sendLocationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The try-catch matters because a ScheduledExecutorService suppresses all later
                // runs of a periodic task once it throws.
                if (userLastLocation != null) {
                    AutoStopLocationService.this.sendLocationUpdate(new LatLng(userLastLocation.getLatitude(),
                            userLastLocation.getLongitude()), SOURCE_LOCATION_SERVICE);
                }
            } catch (Exception e) {
                TrackersManager.trackHandledException(e);
            }
        }
    };

    /**
     * Only builds the intent; when it is delivered, onStartCommand may start trip cancellation,
     * stops the service and cancels the running notification.
     */
    public static Intent createStopServiceIntent(Context context) {
        Intent serviceIntent = new Intent(context, AutoStopLocationService.class);
        serviceIntent.setAction(ACTION_STOP_SERVICE);
        return serviceIntent;

    }

    /**
     * An intent with no action takes the default branch of onStartCommand, which starts listening
     * and the send timer.
     */
    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, AutoStopLocationService.class);
        context.startService(serviceIntent);
    }

    /**
     * Goes straight to onDestroy, so unlike the stop action it never starts trip cancellation.
     */
    public static void stopService(Context context) {
        Intent serviceIntent = new Intent(context, AutoStopLocationService.class);
        context.stopService(serviceIntent);
    }

    CTLocationManager locationManager;
    private TripManager tripManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service started-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Binds to the looper of the calling thread, which for onCreate is the main thread, so
        // stopListeningRunnable runs there.
        handler = new Handler();

        locationManager = CTLocationManager.getInstance(this);
        locationManager.setEnableFakeLocation(false);

        tripManager = SingletonManager.getInstance(TripManager.class);
        userManager = SingletonManager.getInstance(UserManager.class);

        notificationsManager = SingletonManager.getInstance(NotificationsManager.class);

        // Needed for the @Subscribe methods below; undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent comes from a START_STICKY restart; it skips every branch but still
        // registers the provider receiver.
        if (intent != null) {
            if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
                // Trip cancellation is started before stopSelf, while tripManager state is still
                // consulted here.
                startCancelTripIfNeeded();
                stopSelf();
                notificationsManager.cancelRunningNotification();

            } else if (ACTION_FORCE_USER_LOCATION.equals(intent.getAction())) {
                updateForcedLocation((LatLng) intent.getParcelableExtra(KEY_FORCE_USER_LOCATION));
            } else {
                // Repeated plain starts do not create a second timer because
                // startTimerForWaitingIfNeeded checks for null.
                startTimerForWaitingIfNeeded();

                locationManager.addLocationObserver(this);
                locationManager.startListeningToLocation();

                // Fires the current location right away so listeners need not wait for the first
                // callback; it does not set userLastLocation, so the timer still waits for
                // onLocationReceived.
                if (locationManager.isLocationServiceEnabled()) {
                    Location locationReceived = locationManager.getCurrentLocation();
                    if (locationReceived != null) {
                        fireLocationUpdateEvent(locationReceived);
                    }
                }

            }
        }
        locationManager.registerLocationProviderReceiver(this);
        // Asks the system to recreate the service after it is killed, which brings the null-intent
        // case above.
        return START_STICKY;
    }

    /**
     * A null location clears the stored value and sends nothing.
     */
    private void updateForcedLocation(LatLng forcedUserLocation) {
        this.forcedUserLocation = forcedUserLocation;

        if (this.forcedUserLocation != null) {
            sendLocationUpdate(this.forcedUserLocation, SOURCE_USER_ACTION);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopForeground(true);
        stopTimerForWaiting();
        locationManager.removeLocationObserver(this);
        locationManager.stopListeningToLocation();
        locationManager.unregisterLocationProviderReceiver(this);
        handler.removeCallbacks(stopListeningRunnable);
        super.onDestroy();
    }


    /**
     * The user-action path sends only the point with searchTrip and forces connectivityState to 1,
     * skipping validation; the timer path adds radius, trip, partner, pedestrian and destination
     * ids and lets TimerManager decide whether to send.
     */
    private void sendLocationUpdate(LatLng locationUpdate, int source) {
        int connectivityState;
        AllGeoPointsForm.Builder form;
        // This local shadows the field of the same name and records whether this request carries
        // the restore flag.
        boolean restoreTripDataCalled = false;

        if (source == SOURCE_USER_ACTION) {
            connectivityState = 1;
            form = AllGeoPointsForm.builder()
                    .latLngForm(new LatLngForm(locationUpdate.latitude, locationUpdate.longitude))
                    .searchTrip(true);
        } else {

            // While a restore request is pending, no location is sent
            if (this.restoreTripDataCalled != STATE_CALLED) {

                form = AllGeoPointsForm.builder()
                        .latLngForm(new LatLngForm(locationUpdate.latitude, locationUpdate.longitude))
                        .surroundingUserRadius(ConfigurationManager.getInstance().getString("USER_SEARCH_RADIUS"))
                        .searchTrip(true)
                        .tripId(tripManager.getActiveTripId())
                        .partnerId(tripManager.getTripPartnerId())
                        .pedestrianId(tripManager.getPedestrianId())
                        .destinationId(tripManager.getActiveDestinationId());


                // Both the timer thread and the main-thread event handler change the field, so the
                // test-and-set is locked to let only one request move it from SHOULD_CALL to
                // CALLED.
                synchronized (this) {
                    if (this.restoreTripDataCalled == STATE_SHOULD_CALL) {
                        restoreTripDataCalled = true;
                        this.restoreTripDataCalled = STATE_CALLED;
                    }
                }

                form = form.callRestoreTripData(restoreTripDataCalled)
                        .appStatus(isApplicationForeground);

                // Returns 0 to skip the send, -1 to request a stop, and any other value lets the
                // request go out.
                connectivityState = TimerManager.getInstance().validateGetAllPointsRequest(this, UserManager
                        .getMode(this), tripManager.getTrip(), form);
            } else {
                form = null;
                connectivityState = 0;
            }

        }

        if (connectivityState == 0) {
            return;
        }

        // -1: the request was rejected, the service should be stopped
        if (connectivityState == -1) {
            sendStopServiceBroadcast();
            return;
        }

        // form is non-null here, because the only path leaving it null also sets connectivityState
        // to 0 and returns above.
        GetAllGpsPointsOperation operation = new GetAllGpsPointsOperation(REQUEST_ID_POST_ALL_GPS_POINTS,
                AutoStopLocationService.this,
                locationUpdate, form.build());

        operation.addObserver(AutoStopLocationService.this);
        // Runs in the background; the result arrives in handleOperationFinished.
        operation.executeAsync();

        LogUtils.v("AutoStopLocationService sending location to server : "
                + locationUpdate.latitude + " -- " + locationUpdate.longitude);

    }

    // Timer Calls


    public void startTimerForWaitingIfNeeded() {
        LogUtils.v("Ped-Req <> Timer started");

        // Safe to call repeatedly; an existing scheduler or future is kept.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        if (schedulerFuture == null) {
            // Initial delay 0 makes the first send run immediately.
            schedulerFuture = scheduler.scheduleAtFixedRate(sendLocationRunnable, 0, LOCATION_LISTENER_TIME_INTERVAL,
                    TimeUnit.MILLISECONDS);
        }
    }

    public void stopTimerForWaiting() {
        LogUtils.v("Ped-Req <> Timer stopped");
        // cancel(true) interrupts a send in progress; nulling both lets a later start build a
        // fresh timer.
        if (schedulerFuture != null) schedulerFuture.cancel(true);
        if (scheduler != null) scheduler.shutdown();
        schedulerFuture = null;
        scheduler = null;
    }

    // Timer calls end


    // Location Calls

    @Override
    public void onLocationReceived(Location location) {
        LogUtils.v("location provider: " + location.getProvider());
        // The stored fix is what the next timer tick sends.
        this.userLastLocation = location;
        LogUtils.v("AutoStopLocationService onLocationReceived : " + location.getLatitude() + " -- " + location
                .getLongitude());
        this.fireLocationUpdateEvent(this.userLastLocation);

    }

    private void fireLocationUpdateEvent(Location location) {
        // Speed and bearing come from the location manager, not from the Location object passed
        // in.
        LocationUpdateEvent locationUpdateEvent = new LocationUpdateEvent(getApplication(), location,
                locationManager.getSpeed(), locationManager.getBearing());
        locationUpdateEvent.fire();
    }

    private void sendStopServiceBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_STOP_LOCATION_SERVICE);
        // The service does not stop itself here; stopping is left to whoever receives the
        // broadcast.
        sendBroadcast(intent);
    }

    @Override
    public void onNoLocationReceived() {
        sendActionBroadcast(ACTION_LOCATION_SERVICE_DISABLED);
    }

    private void sendActionBroadcast(String action) {
        LogUtils.v("AutoStopLocationService location disabled");
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtils.v("Stop Service");
        LogUtils.logToFile("AutoStopLocationService", "Stop Service");
        startCancelTripIfNeeded();
        stopSelf();
        removeExitNotificationIfNeeded();
        super.onTaskRemoved(rootIntent);
    }

    private void removeExitNotificationIfNeeded() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }


    private void startCancelTripIfNeeded() {
        LogUtils.here();
        // Cancellation is started only when a driver has an active trip or a pedestrian has an
        // active destination; otherwise nothing happens.
        if (!((UserManager.isDriverMode(this) && tripManager.hasActiveTrip()) ||
                (!UserManager.isDriverMode(this) && tripManager.hasActivePedestrianDestination()))) {

        } else {
            Intent serviceIntent = new Intent(this, CancelTripService.class);
            startService(serviceIntent);
        }
        LogUtils.here();
    }

    @Override
    public void updateOperationStatus(Object caller, int status, Object id) {

    }

    @Override
    public void handleOperationFinished(BaseOperation.OperationResponse result) {
        OuiBaseOperation.OperationResponse response = (OuiBaseOperation.OperationResponse) result;
        // An authentication error finishes any active trip as cancelled and broadcasts logout; any
        // failure also returns CALLED to SHOULD_CALL so the next timer tick asks for restore
        // again.
        if (response.isFailure()) {
            if (response.getServerError() != null && response.getServerError().isAuthenticationProblem()) {
                if (tripManager.hasActiveTrip()) {
                    tripManager.finishTrip(this, ApiManager.getInstance(), Trip.FINISH_REASON_CANCELLED);
                }
                sendActionBroadcast(ACTION_LOGOUT);
            }
            if (restoreTripDataCalled == STATE_CALLED) {
                restoreTripDataCalled = STATE_SHOULD_CALL;
            }
        } else if (result instanceof GetAllGpsPointsOperation.OperationResponse) {
            handleGetAllPointsResponse((GetAllGpsPointsOperation.OperationResponse) result);
        }
    }

    /**
     * A list stays null when its update flag is false, and the event fires only if at least one
     * list is set.
     */
    private void handleGetAllPointsResponse(GetAllGpsPointsOperation.OperationResponse result) {
        List<Trip> tripList = null;
        List<SurroundingUser> surroundingUsers = null;
        if (result.hasSurroundingTripsUpdates()) {
            tripList = result.getTripList();
        }

        if (result.hasSurroundingUsersUpdates()) {
            surroundingUsers = result.getSurroundingUsers();
        }
        if (surroundingUsers != null || tripList != null) {
            new PedAvailableTripsEvent(tripList, surroundingUsers).fire();
        }

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onHomeStateChanged(HomeStateChangedEvent homeStateChangedEvent) {
        if (userLastLocation != null) {
            fireLocationUpdateEvent(userLastLocation);
        }
    }

    /**
     * Example: starting at SHOULD_CALL, the next timer send carries callRestoreTripData true and
     * moves to CALLED; timer sends are skipped while CALLED; a successful restore response moves
     * to SUCCEED and later sends go without the flag, while a failure moves back to SHOULD_CALL.
     */
    short restoreTripDataCalled = STATE_SHOULD_CALL;
    private static final short STATE_SHOULD_CALL = 0;
    private static final short STATE_CALLED = 1;
    private static final short STATE_SUCCEED = 2;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestoreTripEvent(RestoreActiveTripOperation.OperationResponse response) {
        // Removing the sticky event keeps it from being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(response);
        synchronized (this) {
            if (response.isSuccess()) {
                restoreTripDataCalled = STATE_SUCCEED;
            } else {
                restoreTripDataCalled = STATE_SHOULD_CALL;
            }
        }
    }

    /**
     * Starts as true and is sent as appStatus with every timer request.
     */
    private boolean isApplicationForeground = true;

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAppStateChanged(AppStateChangedEvent event) {
        // Returning to the foreground removes the notification and cancels the pending stop, but
        // does not restart a timer or listening already stopped; only a new plain start command
        // does that.
        if (event.isForeground()) {
            stopForeground(true);
            handler.removeCallbacks(stopListeningRunnable);
        } else {
            notificationsManager.postServiceForgroundNotification(this);
            handler.postDelayed(stopListeningRunnable, STOP_LISTENING_AFTER);
        }
        isApplicationForeground = event.isForeground();
    }
}
