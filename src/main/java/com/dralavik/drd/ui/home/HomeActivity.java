/*
 * Runs the app's home screen, which shows one content fragment over a map, picked by an integer
 * home state. The state comes from the user's mode (driver or pedestrian) and from TripManager's
 * trip data. onCreate reads its inputs from the launch intent or the saved bundle, computes the
 * state and registers for EventBus and local broadcast events. Nothing is bound until the map
 * fragment calls onMapViewReady, which goes through initHomeScreen to bindUi. Later events change
 * activityData.state through updateHomeState and usually rebind. preselectedTripData,
 * tripToCreateData, prevSelectedRequest and destination are one-shot inputs that bindUi hands to a
 * new fragment and then clears.
 */
package com.dralavik.drd.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.DralaVikConnectHelper;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.controller.one_signal.OuiOneSignalHelper;
import com.dralavik.drd.controller.operation.FetchNetworkMembersOperation;
import com.dralavik.drd.controller.operation.RestoreActiveTripOperation;
import com.dralavik.drd.controller.service.UpdateTripRequestIntentService;
import com.dralavik.drd.events.HomeStateChangedEvent;
import com.dralavik.drd.events.ModeChangedEvent;
import com.dralavik.drd.events.NotificationReceivedEvent;
import com.dralavik.drd.events.NotifyCommunityEvent;
import com.dralavik.drd.events.StartTripEvent;
import com.dralavik.drd.events.TripFinishedEvent;
import com.dralavik.drd.events.UpdateRequiredEvent;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.ui.about.AboutActivity;
import com.dralavik.drd.ui.authentication.SignInActivity;
import com.dralavik.drd.ui.balance.HopStoreActivity;
import com.dralavik.drd.ui.balance.LotteryActivity;
import com.dralavik.drd.ui.balance.PedestrianPassActivity;
import com.dralavik.drd.ui.cash_out.CashOutActivity;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.home.fragments.DriverFragment;
import com.dralavik.drd.ui.home.fragments.DriverTripResultFragment;
import com.dralavik.drd.ui.home.fragments.MapFragment;
import com.dralavik.drd.ui.home.fragments.PedestrianFragment;
import com.dralavik.drd.ui.home.fragments.PedestrianTripFragment;
import com.dralavik.drd.ui.home.fragments.RateUserFragment;
import com.dralavik.drd.ui.home.fragments.drivertrip.DriverTripFragment;
import com.dralavik.drd.ui.home.viewholders.MenuViewHolder;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.intro.SplashActivity;
import com.dralavik.drd.ui.lines.LinesActivity;
import com.dralavik.drd.ui.mynetwork.NetworkActivity;
import com.dralavik.drd.ui.mynetwork.NetworkIntroFragment;
import com.dralavik.drd.ui.profile.ProfileActivity_;
import com.dralavik.drd.ui.share.InviteFriendActivity;
import com.dralavik.drd.ui.trips.TripsActivity_;
import com.dralavik.drd.utils.KeyboardUtils;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity
public class HomeActivity extends BaseActivity implements MenuViewHolder.HolderContainer, MapFragment.FragmentContainer,
        PedestrianFragment.FragmentContainer, PedestrianTripFragment.FragmentContainer, DriverFragment.FragmentContainer,
        DriverTripFragment.FragmentContainer, DriverTripResultFragment.FragmentContainer, GoogleApiClient.OnConnectionFailedListener,
        RateUserFragment.FragmentContainer {

    /**
     * Bundle key for the serialized ActivityState written in onSaveInstanceState.
     */
    private static final String KEY_ACTIVITY_STATE = "KEY_ACTIVITY_STATE";
    /**
     * Holds a whole PushNotification parcelable, not a bare id. It is used both as an intent extra
     * and as the saved-state key for preselectedTripData.
     */
    private static final String KEY_TRIP_ID = "KEY_TRIP_ID";
    private static final String KEY_TRIP_REQUEST = "KEY_TRIP_REQUEST";
    private static final String KEY_TRIP_DATA = "KEY_TRIP_DATA";
    /**
     * Int extra read by handleStartupSource; when it is absent the default source applies.
     */
    private static final String KEY_STARTUP_SOURCE = "KEY_STARTUP_SOURCE";
    /**
     * String extra read by initHomeScreen and passed through bindUi to DriverFragment.
     */
    private static final String KEY_INTIAL_ACTION = "KEY_INTIAL_ACTION";
    /**
     * Tag given to the fetch operation so onNetworkMembersReady can ignore responses started by
     * other callers.
     */
    private static final String OPERATION_ID_FETCH_NETWORK = "HOME_ACTIVITY_FETCH_NETWORK_OPERATION";

    /**
     * When this value arrives as the initial action, initHomeScreen forces driver mode before
     * binding.
     */
    public static final String ACTION_OPEN_ADDRESS_SELECTOR = "ACTION_OPEN_ADDRESS_SELECTOR";

    private static final int STARTUP_SOURCE_DEFAULT = 0;
    private static final int STARTUP_SOURCE_NOTIFICATION_DRIVER_ACCEPT_RIDE_REQUEST = 1;
    @IntDef({STARTUP_SOURCE_DEFAULT, STARTUP_SOURCE_NOTIFICATION_DRIVER_ACCEPT_RIDE_REQUEST})
    public @interface StartupSource {

    }


    /**
     * Driver states take the values 0 to 4; bindUi maps each state to the fragment that is shown.
     */
    public static final int STATE_DRIVER_NORMAL = 0;
    public static final int STATE_DRIVER_TRIP = 1;
    public static final int STATE_DRIVER_RECEIVED_REQUEST = 2;
    public static final int STATE_DRIVER_WAITING_PED = 3;
    public static final int STATE_DRIVER_REVIEW = 4;

    /**
     * Pedestrian states start at 5. isHomeScreen treats only STATE_DRIVER_NORMAL and
     * STATE_PED_NORMAL as the idle home screen.
     */
    public static final int STATE_PED_NORMAL = 5;
    public static final int STATE_PED_PIN_DRAGGED = 7;
    public static final int STATE_PED_REQUEST = 8;
    public static final int STATE_PED_WAITING = 9;
    public static final int STATE_PED_TRIP = 10;
    public static final int STATE_PED_REVIEW = 11;
    public static final int STATE_PED_DESTINATION = 12;

    /**
     * Request code shared by the Play services resolution flow and its error dialog.
     */
    private static final int REQUEST_RESOLVE_ERROR = 2;

    // Drawer
    DrawerLayout drawerlayout;

    // Menu View
    private MenuViewHolder menuViewHolder;
    /**
     * Set only when the layout's map fragment is a MapView, otherwise it stays null; getMapView
     * returns it as is.
     */
    private MapView mapView;

    /**
     * Current home state, written by initializeActivityData and updateHomeState and read by bindUi
     * to choose the fragment.
     */
    private ActivityState activityData;
    // Keep track of currently selected fragment.
    Fragment currentFragment;
    private TripManager tripManager;
    /**
     * Pedestrian-side input from a notification or deep link. bindUi passes it to
     * PedestrianFragment and then clears it.
     */
    private PushNotification preselectedTripData;
    /**
     * Driver-side input from newIntentForCreatingTrip, passed to DriverFragment on the next driver
     * bind and then cleared.
     */
    private PushNotification tripToCreateData;
    /**
     * Set when an active pedestrian request is restored. In bindUi it takes precedence over
     * preselectedTripData.
     */
    private TripRequest prevSelectedRequest;
    private PedestrianDestination destination;
    /**
     * Kept so that a newer update dialog can dismiss the one already showing.
     */
    AlertDialog updateRequiredDialog;

    /**
     * Parsed from the data URI of an ACTION_VIEW intent; stays null for any other launch.
     */
    private DralaVikConnectHelper.DralaVikConnectModel uriParametersObject;

    /**
     * Only posted after handleDralaVikConnectUriActions has set uriParametersObject to a non-null
     * value.
     */
    Runnable dralavikConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires StartTripEvent only if the parsed link asks to start a trip; otherwise the
            // runnable does nothing.
            if (uriParametersObject.shouldStartTrip()) {
                new StartTripEvent(uriParametersObject).fire();
            }
        }
    };


    /**
     * NEW_TASK with CLEAR_TASK makes this activity the only one in a fresh task. No extras are
     * set, so bindUi receives null one-shot inputs.
     */
    public static Intent newIntent(Context context) {
        return HomeActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get();
    }

    /**
     * Marks the launch as coming from a driver's accept action; handleStartupSource then starts
     * the accept service with this request.
     */
    public static Intent newIntent(Context context, TripRequest requestToSelect) {
        return HomeActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .extra(KEY_STARTUP_SOURCE, STARTUP_SOURCE_NOTIFICATION_DRIVER_ACCEPT_RIDE_REQUEST)
                .extra(KEY_TRIP_REQUEST, requestToSelect)
                .get();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running instance, so the notification arrives through
     * onNewIntent instead of onCreate.
     */
    public static Intent newIntent(Context context, PushNotification pushNotification) {
        return HomeActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .extra(KEY_TRIP_ID, pushNotification)
                .get();
    }

    /**
     * Carries the same notification extra but always starts a fresh task.
     * onLocalEventReceived(NotifyCommunityEvent) uses it when this screen is not visible.
     */
    public static Intent newTaskIntent(Context context, PushNotification pushNotification) {
        return HomeActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .extra(KEY_TRIP_ID, pushNotification)
                .get();
    }

    /**
     * The notification travels under KEY_TRIP_DATA and ends up in tripToCreateData for
     * DriverFragment.
     */
    public static Intent newIntentForCreatingTrip(Context context, PushNotification tripNotification) {
        return HomeActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .extra(KEY_TRIP_DATA, tripNotification)
                .get();
    }


    /**
     * Brings an existing instance back to the front without any extras.
     */
    public static Intent newResumeIntent(Context context) {
        return HomeActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .get();
    }

    /**
     * Starts a fresh task whose initial action is read by initHomeScreen once the map is ready.
     */
    public static Intent newSingleActionIntent(Context context, String action) {
        return HomeActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .extra(KEY_INTIAL_ACTION, action)
                .get();
    }

    private GoogleApiClient mGoogleApiClient;
    /**
     * While true, further connection failures are ignored so a second resolution or error dialog
     * is not stacked on top of the first. Canceling the error dialog resets it.
     */
    private boolean mResolvingError;


    /**
     * Serializable wrapper so the home state can be stored with putSerializable and read back from
     * the bundle.
     */
    private static final class ActivityState implements Serializable {

        private int state;

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a profile, control goes to the splash screen and returns before the client,
        // views or event registrations are set up.
        if (UserManager.getProfile() == null) {
            openSplashScreen();
            return;
        }

        // init google api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


        // A first launch reads its inputs from the intent. A recreated activity reads them from
        // the bundle, so inputs that bindUi already consumed and cleared are not replayed.
        if (savedInstanceState == null) {
            initPreSelectedTripFromIntent(getIntent());
        } else {
            preselectedTripData = savedInstanceState.getParcelable(KEY_TRIP_ID);
            tripToCreateData = savedInstanceState.getParcelable(KEY_TRIP_DATA);
        }

        tripManager = SingletonManager.getInstance(TripManager.class);

        setContentView(R.layout.activity_home);
        drawerlayout = (DrawerLayout) findViewById(R.id.a_home_image_layout_drawer);


        // Criar Menu View Holder
        menuViewHolder = new MenuViewHolder(findViewById(R.id.a_home_layout_menu), drawerlayout, findViewById(R.id.a_home_image_close_menu), findViewById(R.id.a_home_image_shutdown_menu), this);

        if (savedInstanceState != null) {
            activityData = (ActivityState) savedInstanceState.getSerializable(KEY_ACTIVITY_STATE);
        }

        // On recreation every back stack entry is popped, so the screen restarts from the fragment
        // chosen by the state.
        if ((savedInstanceState != null) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The state is computed from the stored mode and TripManager. For example, a driver with
        // an active trip starts in STATE_DRIVER_TRIP.
        activityData = initializeActivityData(UserManager.getMode(this));

        Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.a_home_layout_map_fragment);

        if (mapFragment instanceof MapView) {
            mapView = (MapView) mapFragment;
        }

        // Broadcasts the initial state right away, but the fragment is bound only later in
        // onMapViewReady.
        updateHomeState(activityData.state);


        EventBus.getDefault().register(this);
        // High-priority registration lets this activity consume notifications through
        // cancelEventDelivery before lower-priority receivers see them.
        LocalBroadcastEvent.registerForEvent(this, NotificationReceivedEvent.class, this, NotificationReceivedEvent.PRIORITY_HIGH);
        LocalBroadcastEvent.registerForEvent(this, NotifyCommunityEvent.class, this, NotifyCommunityEvent.PRIORITY_HIGH);

        handleStartupSource();


        // Only VIEW intents carry a link to parse; other launches skip the link handling.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            handleDralaVikConnectUriActions(getIntent());
        }

        OuiOneSignalHelper.getInstance().init(getApplicationContext());
        // A non-zero update state from the configuration shows the update dialog at startup.
        checkApplicationUpdate();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The location client stays connected only between onStart and onStop.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onMapViewReady() {
        // Binding waits for this callback, so fragments that use the map find it ready.
        initHomeScreen();
    }

    private void initHomeScreen() {
        // On a normal launch the action is null, so a driver bind uses tripToCreateData instead of
        // an action.
        String action = getIntent().getStringExtra(KEY_INTIAL_ACTION);

        Profile profile = UserManager.getProfile();
        int mode = UserManager.getMode(HomeActivity.this);
        // switchMode completes on a background thread, so the local mode and home state are
        // forced to driver here to bind the driver UI without waiting for it. The switch starts
        // after that bind, so the driver screen is in place when its mode change rebinds.
        if (ACTION_OPEN_ADDRESS_SELECTOR.equals(action)) {
            // If the user is already a driver, the action is passed straight to bindUi with no
            // mode switch.
            if (profile.getMode() != Profile.MODE_DRIVER) {
                mode = Profile.MODE_DRIVER;
                updateHomeState(STATE_DRIVER_NORMAL);
                bindUi(profile, mode, action);
                switchMode(Profile.MODE_DRIVER);
                return;
            }
        }
        bindUi(profile, mode, action);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current state and any one-shot inputs not yet consumed; bindUi has nulled
        // those it used.
        outState.putSerializable(KEY_ACTIVITY_STATE, activityData);
        outState.putParcelable(KEY_TRIP_ID, preselectedTripData);
        outState.putParcelable(KEY_TRIP_DATA, tripToCreateData);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the launch intent, so initHomeScreen keeps reading
        // KEY_INTIAL_ACTION from that first intent.
        initPreSelectedTripFromIntent(intent);

        // Rebinds immediately only when the map is ready and a trip notification came in.
        // Otherwise the new inputs wait for the next bindUi.
        if (mapView.isMapReady() && preselectedTripData != null) {
            initHomeScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Atualizar menu view holder
        menuViewHolder.onBindView(UserManager.getProfile(), UserManager.getMode(this));
        KeyboardUtils.hideSoftKeyboard(drawerlayout);


    }

    @Override
    protected void onDestroy() {
        // Unregisters from both event buses, since both registrations were made in onCreate.
        EventBus.getDefault().unregister(this);
        LocalBroadcastEvent.unregister(this, this);
        if (menuViewHolder != null) {
            menuViewHolder.onUnbindView();
        }
        // The location service is stopped only from an idle home state, so an activity destroyed
        // mid-trip leaves it running.
        if (isHomeScreen()) {
            AutoStopLocationService.stopService(this);
        }
        super.onDestroy();
    }

    // Menu View Holder
    @Override
    public void onOpenProfileClicked() {

        new ProfileActivity_.IntentBuilder_(this).start();
        menuViewHolder.closeMenu();

    }

    @Override
    public void onDriverTripStarted(Trip trip, boolean showPassingLineDialog) {
        // A null trip leaves the state and the UI unchanged.
        if (trip == null) {
            return;
        }
        updateHomeState(STATE_DRIVER_TRIP);
        bindUi(UserManager.getProfile(), UserManager.getMode(this));
        if (showPassingLineDialog) {
            // The optional dialog only informs the user and has no click handler.
            showPassingBusLineDialog();
        }

    }

    private void showPassingBusLineDialog() {

        new AlertDialog.Builder(this).setMessage(R.string.earn_money_by_passing_points).setPositiveButton(R.string.general_got_it, null).create().show();
    }

    @Override
    public void onTargetsClicked() {

        Profile profile = UserManager.getProfile();
        // The trips screen needs both work and home addresses; otherwise the user is offered
        // profile editing.
        if ((profile != null) && profile.getWorkAddress() != null && profile.getHomeAddress() != null) {
            TripsActivity_.intent(this).start();
        } else {
            showEditProfileForMissingAddressAlert();
        }
        menuViewHolder.closeMenu();

    }

    private void checkApplicationUpdate() {
        int updateState = ConfigurationManager.getInstance().checkApplicationUpdateState();
        // A result of 0 means no dialog. For the other values, createUpdateRequiredDialog treats 2
        // as mandatory.
        if (updateState != 0) {
            createUpdateRequiredDialog(updateState);
        }
    }


    private void openSplashScreen() {
        // Replaces this activity with the splash screen so that no home screen stays behind it.
        Intent intent = SplashActivity.newIntent(this, true);
        startActivity(intent);
        finish();
    }

    /**
     * currentFragment changes only through this method, and bindUi's early returns depend on it.
     */
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    private void initPreSelectedTripFromIntent(Intent intent) {
        // Either field becomes null when the intent lacks that extra.
        preselectedTripData = intent.getParcelableExtra(KEY_TRIP_ID);
        tripToCreateData = intent.getParcelableExtra(KEY_TRIP_DATA);
    }

    private void handleStartupSource() {
        // Both the extra's presence and its value must match; a default-source launch does nothing
        // here.
        if (getIntent().hasExtra(KEY_STARTUP_SOURCE) && getIntent().getIntExtra(KEY_STARTUP_SOURCE, STARTUP_SOURCE_DEFAULT) == STARTUP_SOURCE_NOTIFICATION_DRIVER_ACCEPT_RIDE_REQUEST) {
            Intent tripRequestStartIntent = UpdateTripRequestIntentService.createStartIntent(this, "com.dralavik.drd.controller.service.action.ACCEPT", (TripRequest) getIntent().getParcelableExtra(KEY_TRIP_REQUEST));
            startService(tripRequestStartIntent);
        }
    }

    private void handleDralaVikConnectUriActions(Intent intent) {
        // A null model means the URI could not be turned into a model, and the link is ignored.
        uriParametersObject = DralaVikConnectHelper.generateDralaVikModel(this, intent.getData());

        if (uriParametersObject == null) {
            return;
        }
        if (uriParametersObject.shouldSwitchMode(this)) {
            // switchMode runs in the background, so the mode may still be changing when the code
            // below runs.
            switchMode(uriParametersObject.userMode);
        }
        if (uriParametersObject.shouldSearchTrip()) {
            // Wraps the linked trip id in a PushNotification so PedestrianFragment receives it the
            // same way as a notification.
            preselectedTripData = new PushNotification();
            preselectedTripData.setTripId(uriParametersObject.tripId);
        }

        Handler handler = new Handler();
        // The Handler is bound to the thread that created it, so the runnable runs there at least
        // 500 ms later.
        handler.postDelayed(dralavikConnectRunnable, 500);
    }


    /**
     * Maps a mode to a state and may preload destination as a side effect. Example: a pedestrian
     * with an active trip who has not boarded but has a saved destination gets
     * STATE_PED_DESTINATION. Any other mode leaves the int at 0, which is STATE_DRIVER_NORMAL.
     */
    private HomeActivity.ActivityState initializeActivityData(@Profile.Mode int userMode) {
        HomeActivity.ActivityState activityState = new HomeActivity.ActivityState();

        if (userMode == Profile.MODE_DRIVER) {
            if (tripManager.hasActiveTrip()) {
                activityState.state = HomeActivity.STATE_DRIVER_TRIP;
            } else {
                activityState.state = HomeActivity.STATE_DRIVER_NORMAL;
            }

        } else if (userMode == Profile.MODE_PEDESTRIAN) {
            if (tripManager.hasActiveTrip() && tripManager.isPedestrianBoarded()) {
                activityState.state = HomeActivity.STATE_PED_TRIP;
            } else if (tripManager.getPedestrianDestination() != null) {
                activityState.state = HomeActivity.STATE_PED_DESTINATION;
                destination = tripManager.getPedestrianDestination();
            } else {
                activityState.state = HomeActivity.STATE_PED_NORMAL;
            }
        }
        return activityState;
    }

    public void setMenuLock(boolean lock) {
        // Delegates to the menu holder so fragments can block the drawer during flows that must
        // not be left.
        if (lock) {
            menuViewHolder.lockMenu();
        } else {
            menuViewHolder.unlockMenu();
        }
    }

    private boolean isHomeScreen() {
        // Returns false while activityData is null, as on the path that leaves for the splash
        // screen.
        return activityData != null &&
                (activityData.state == STATE_DRIVER_NORMAL || activityData.state == STATE_PED_NORMAL);
    }

    private void showEditProfileForMissingAddressAlert() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.home_message_missing_address)
                .setPositiveButton(R.string.edit_profile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOpenProfileClicked();
                    }
                })
                .setNegativeButton(R.string.general_no_thanks, null)
                .show();
    }

    private void createUpdateRequiredDialog(int updateState) {
        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
        }
        // Example: a state of 1 gives a cancelable optional dialog whose Ignore just closes it. A
        // state of 2 makes the dialog non-cancelable, and either button finishes the activity.
        boolean isMandatory = updateState == 2;
        final int messageId = isMandatory ? R.string.update_required_mandatory : R.string.update_required_optional;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // After the store opens, a mandatory update also finishes this activity so the
                    // old version cannot go on being used.
                    Utils.openApplicationOnPlayStore(HomeActivity.this);
                    if (isMandatory) {
                        finish();
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE && isMandatory) {
                    finish();
                }
            }
        };
        updateRequiredDialog = new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setCancelable(!isMandatory)
                .setPositiveButton(R.string.update_required_update, clickListener)
                .setNegativeButton(R.string.ignore, clickListener)
                .show();
    }

    // Menu View Holder
    @Override
    public void onPaymentClicked() {
        startActivity(CashOutActivity.newIntent(this));
    }

    @Override
    public void onLinesClicked() {

        Intent intent = LinesActivity.newIntent(this);
        startActivity(intent);
    }

    @Override
    public void onNetworkClicked() {

        Profile profile = UserManager.getProfile();
        // The network screen needs the same two addresses as the trips screen.
        if ((profile != null) && profile.getWorkAddress() != null && profile.getHomeAddress() != null) {
            startActivity(NetworkActivity.newIntent(this));
        } else {
            showEditProfileForMissingAddressAlert();
        }
        menuViewHolder.closeMenu();

    }

    @Override
    public void onInviteClicked() {
        Intent intent = InviteFriendActivity.newIntent(this);
        startActivity(intent);
        menuViewHolder.closeMenu();
    }

    @Override
    public void onInfoClicked() {
        Intent intent = AboutActivity.newIntent(this);
        startActivity(intent);
        menuViewHolder.closeMenu();

    }

    @Override
    public void onPedPassClicked() {
        Intent intent = PedestrianPassActivity.newIntent(this);
        startActivity(intent);
        menuViewHolder.closeMenu();
    }

    @Override
    public void onLocSourceChanged(@Nullable LatLng target) {
        // A null target is passed straight through to the location service.
        AutoStopLocationService.updateForcedUserLocation(this, target);
    }

    @Override
    public void onPedBoardedToDriverCar(Trip trip, TripRequest pedestrianRequest) {

        // Moves to the pedestrian trip state; bindUi then shows PedestrianTripFragment.
        updateHomeState(STATE_PED_TRIP);
        bindUi(UserManager.getProfile(), UserManager.getMode(this));

    }

    @Override
    public void onPedStateUpdated(int pedState) {
        // Only records and broadcasts the new state without rebinding, so the current fragment
        // stays in place.
        updateHomeState(pedState);

    }

    // Menu View Holder
    @Override
    public void onHopStoreClicked() {

        // Only the home address is needed here. The profile is read without a null check.
        if (UserManager.getProfile().getHomeAddress() == null) {
            showHomeAddressMissingDialog();
        } else {
            startActivity(HopStoreActivity.newIntent(this));
        }
        menuViewHolder.closeMenu();

    }

    public void showHomeAddressMissingDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.home_address_required).setPositiveButton(R.string.edit_profile, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOpenProfileClicked();
            }
        }).setNegativeButton(R.string.general_no_thanks, null).show();
    }

    @Override
    public void onLotteryClicked() {
        Intent intent = LotteryActivity.newIntent(this);
        startActivity(intent);
        menuViewHolder.closeMenu();
    }

    @Override
    public void onSwitchModeClicked(@Profile.Mode int newUserMode) {
        switchMode(newUserMode);
    }

    @Override
    public void onLoginClicked() {

        menuViewHolder.closeMenu();
        openLoginScreen();

    }

    @Override
    public void onShutdownClicked() {
        finish();
    }

    private void openLoginScreen() {
        // Sign-in starts with an undefined mode and records that it was opened from the home
        // screen.
        SignInActivity.startActivity(this, Profile.MODE_UNDEFINED, SignInActivity.SOURCE_HOME);
    }

    // Runs on a background thread
    @Background
    protected void switchMode(@Profile.Mode int newUserMode) {
        int state = newUserMode == Profile.MODE_DRIVER ? STATE_DRIVER_NORMAL : STATE_PED_NORMAL;
        try {
            updateHomeState(state);
            UserManager.updateUserMode(this, newUserMode);
        } catch (Throwable throwable) {
            TrackersManager.trackHandledException(throwable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserModeChanged(ModeChangedEvent event) {
        // The fragment is chosen from activityData.state, which the caller set beforehand; the
        // event's mode only updates the menu.
        bindUi(UserManager.getProfile(), event.getMode());
    }

    // General
    private void bindUi(@Nullable Profile profile, @Profile.Mode int mode) {
        bindUi(profile, mode, null);
    }

    /**
     * Each case returns early when the right fragment type is already current, so repeated binds
     * do not rebuild the screen. A newly built fragment takes whatever one-shot inputs are
     * pending, and those fields are then cleared.
     */
    private void bindUi(@Nullable Profile profile, @Profile.Mode int mode, String initialAction) {
        menuViewHolder.onBindView(profile, mode);

        BaseFragment fragment;
        switch (activityData.state) {
            case HomeActivity.STATE_DRIVER_NORMAL: {
                if (this.currentFragment instanceof DriverFragment) {
                    return;
                }
                if (initialAction == null) {
                    // tripToCreateData may be null here; it is consumed on the first driver bind
                    // either way.
                    fragment = DriverFragment.newInstance(tripToCreateData);
                } else {
                    fragment = DriverFragment.newInstance(initialAction);
                }
                tripToCreateData = null;
            }
            break;

            case HomeActivity.STATE_DRIVER_TRIP: {
                if (this.currentFragment instanceof DriverTripFragment) {
                    return;
                }
                if (tripManager.getTrip() == null) {
                    updateHomeState(HomeActivity.STATE_DRIVER_NORMAL);
                }
                fragment = DriverTripFragment.newInstance();
            }
            break;

            case STATE_DRIVER_REVIEW:
                if (this.currentFragment instanceof RateUserFragment) {
                    return;
                }
                fragment = createRateDriverFragment();
                break;

            case HomeActivity.STATE_PED_NORMAL:
            case HomeActivity.STATE_PED_PIN_DRAGGED:
            case HomeActivity.STATE_PED_REQUEST:
            case HomeActivity.STATE_PED_WAITING:
            case HomeActivity.STATE_PED_DESTINATION:
                // A pedestrian fragment is rebuilt even when one is already showing if new inputs
                // are pending. For example, a restored request in prevSelectedRequest forces a new
                // PedestrianFragment that carries it.
                if (this.currentFragment instanceof PedestrianFragment && (preselectedTripData == null && prevSelectedRequest == null && destination == null)) {
                    return;
                }
                // A restored request wins over preselectedTripData, and the latter is still
                // cleared below.
                if (prevSelectedRequest != null) {
                    fragment = PedestrianFragment.newInstance(prevSelectedRequest, destination);
                } else {
                    fragment = PedestrianFragment.newInstance(preselectedTripData, destination);
                }
                preselectedTripData = null;
                prevSelectedRequest = null;
                destination = null;
                break;

            case HomeActivity.STATE_PED_TRIP:
            case HomeActivity.STATE_PED_REVIEW: {
                if (this.currentFragment instanceof PedestrianTripFragment) {
                    return;
                }
                fragment = PedestrianTripFragment.newInstance();
            }
            break;

            default:
                // Any state value not handled above fails loudly.
                throw new RuntimeException("Invalid home screen state " + activityData.state);
        }

        replaceFragment(R.id.a_home_layout_fragment_container, fragment, false);

    }

    private BaseFragment createRateDriverFragment() {
        // Converts the review list into the array form that RateUserFragment takes.
        return RateUserFragment.newInstance(ListUtils.toArray(tripManager.getAllRequestsForReview(this), TripRequest.class));
    }

    private void updateHomeState(int state) {
        // Changes only the state and broadcasts it; callers that need a new fragment call bindUi
        // afterwards.
        activityData.state = state;
        new HomeStateChangedEvent(activityData.state).fire();

    }

    // Map Fragment Container
    @Override
    public void onOpenMenuClicked() {
        menuViewHolder.openMenu();
    }

    // MapView
    @Override
    public MapView getMapView() {
        return mapView;
    }

    // update required event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalEventReceived(UpdateRequiredEvent event) {
        // Marks the sticky event handled before showing the dialog, which replaces any update
        // dialog already on screen.
        event.markStickyHandled();
        createUpdateRequiredDialog(event.getUpdateState());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestoreTripEvent(RestoreActiveTripOperation.OperationResponse response) {
        // Removing the sticky event stops EventBus from delivering it again to the next subscriber
        // that registers.
        EventBus.getDefault().removeStickyEvent(response);

        TripRequest activePedestrianRequest = response.getActiveRequest();
        boolean hasRequests = response.hasRequests();
        // The branches run in order. A driver with both an active trip and pending reviews goes to
        // the trip screen. A pedestrian whose request is already boarded falls through to the
        // destination or review checks.
        if (response.getMode() == Profile.MODE_DRIVER && response.getActiveTrip() != null) {
            onDriverTripStarted(response.getActiveTrip(), false);
        } else if (response.getMode() == Profile.MODE_DRIVER && hasRequests) {
            List<TripRequest> requests = tripManager.getAllRequestsForReview(this);
            // The response can report requests while TripManager has none left to review, in which
            // case nothing changes.
            if (ListUtils.isEmpty(requests)) {
                return;
            }
            updateHomeState(HomeActivity.STATE_DRIVER_REVIEW);
            bindUi(UserManager.getProfile(), Profile.MODE_DRIVER);
        } else if (response.getMode() == Profile.MODE_PEDESTRIAN && activePedestrianRequest != null && activePedestrianRequest.getState() != TripRequest.STATE_BOARDED) {
            prevSelectedRequest = activePedestrianRequest;
            destination = response.getDestination();
            bindUi(UserManager.getProfile(), Profile.MODE_PEDESTRIAN);
        } else if (response.getMode() == Profile.MODE_PEDESTRIAN && response.getDestination() != null) {
            destination = response.getDestination();
            bindUi(UserManager.getProfile(), Profile.MODE_PEDESTRIAN);
        } else if (response.getMode() == Profile.MODE_PEDESTRIAN && hasRequests) {

            List<TripRequest> requests = tripManager.getAllRequestsForReview(this);
            if (ListUtils.isEmpty(requests)) {
                return;
            }
            // Reuses the normal end-of-trip path to show the pedestrian rating screen.
            onPedTripFinished(ListUtils.toArray(requests, TripRequest.class));

        }
    }


    // Pedestrian Trip Fragment Container.
    @Override
    public void onPedTripFinished(TripRequest... requests) {

        // The rating screen slides up over the current fragment; onRateFinished pops it again.
        replaceFragment(R.id.a_home_layout_fragment_container, RateUserFragment.newInstance(requests), FRAGMENT_TRANSACTION_ANIMATION_SLIDE_UP, true);
    }

    @Override
    public void onCancelTripClicked() {

    }

    @Override
    public void onEvaluatePedClicked(List<TripRequest> requests) {
        // Same rating screen as at the end of a pedestrian trip, opened with the driver's chosen
        // requests.
        replaceFragment(R.id.a_home_layout_fragment_container, RateUserFragment.newInstance(ListUtils.toArray(requests, TripRequest.class)), FRAGMENT_TRANSACTION_ANIMATION_SLIDE_UP, true);
    }

    // Rating fragment interaction
    @Override
    public void onCancelEvaluate() {
        // CANCEL NOT USED.
    }

    @Override
    public void onRateFinished() {
        // Pops the rating screen first, then returns to the idle state of the current mode. For a
        // driver that means STATE_DRIVER_NORMAL and a DriverFragment.
        getSupportFragmentManager().popBackStack();
        int mode = UserManager.getMode(this);
        updateHomeState(mode == Profile.MODE_DRIVER ? STATE_DRIVER_NORMAL : STATE_PED_NORMAL);
        bindUi(UserManager.getProfile(), mode);
    }

    // Google api client callback:
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (mResolvingError) {
            return;
        }
        // A resolvable failure starts the Play services resolution flow. If sending its intent
        // fails, the client simply tries to connect again.
        if (connectionResult.hasResolution()) {
            try {
                mResolvingError = true;
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        } else {
            // With no resolution available, the library's error dialog is shown. Its cancel
            // listener clears the flag so that later failures are handled again.
            GooglePlayServicesUtil.showErrorDialogFragment(connectionResult.getErrorCode(), this, null, REQUEST_RESOLVE_ERROR, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    mResolvingError = false;
                }
            });
            mResolvingError = true;
        }
    }


    @Override
    public GoogleApiClient getGoogleApiClientWithLocationApi() {
        return mGoogleApiClient;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTripFinishedEvent(TripFinishedEvent event) {

        // Only a driver's finished trip changes this screen.
        if (!event.isDriver()) {
            return;
        }

        // Returns to the idle driver screen first, so the result fragment is placed over
        // DriverFragment.
        updateHomeState(HomeActivity.STATE_DRIVER_NORMAL);
        bindUi(UserManager.getProfile(), UserManager.getMode(this));

        int reason = event.getReason();

        if (reason == Trip.FINISH_REASON_PROPOSITION_EXPIRED || reason == Trip.FINISH_REASON_PROPOSITION_CANCELLED) {
            // No result screen for these finish reasons.
            return;
        }

        // For every other finish reason, the trip result is shown with a fade over the driver
        // screen.
        replaceFragment(R.id.a_home_layout_fragment_container, DriverTripResultFragment.newInstance(event.getTrip(),
                event.getPartner(), event.getLotteryCount(), event.getHopzCount(),
                event.getDuration(), event.getDistanceMeter(), event.getGainedMoney()), FRAGMENT_TRANSACTION_ANIMATION_FADE, true);
    }

    /**
     * Called through the LocalBroadcastEvent registration, not EventBus. A community notification
     * starts a network fetch and is consumed. A trip notification is consumed only while this
     * screen is visible; otherwise it continues to lower-priority receivers.
     */
    public void onLocalEventReceived(NotificationReceivedEvent event) {
        PushNotification notification = event.getNotification();
        if (notification.getType() == PushNotification.TYPE_COMMUNITY_CREATED) {
            new FetchNetworkMembersOperation(OPERATION_ID_FETCH_NETWORK, this, 1).executeAsync();
            event.cancelEventDelivery();
        } else if (NotificationsManager.shouldPublishTripForUser(notification)) {
            if (isVisible()) {
                StartTripEvent publishEvent = new StartTripEvent(notification);
                publishEvent.fire();
                event.cancelEventDelivery();
            }
        }
    }

    public void onLocalEventReceived(NotifyCommunityEvent event) {
        // The notification becomes the pending pedestrian input that the next bindUi consumes.
        preselectedTripData = event.getNotification();
        if (isVisible()) {
            initHomeScreen();
        } else {
            // When hidden, it relaunches in a fresh task carrying the notification instead of
            // binding a screen the user cannot see.
            Intent intent = HomeActivity.newTaskIntent(this, preselectedTripData);
            startActivity(intent);
        }
        event.cancelEventDelivery();
    }


    // Network members background operation
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkMembersReady(FetchNetworkMembersOperation.OperationResponse response) {
        // Acts only on this activity's own successful fetch with at least one member, and shows
        // the intro in its own container beside the main fragment.
        if (OPERATION_ID_FETCH_NETWORK.equals(response.getOperationId()) &&
                response.isSuccess() &&
                !response.getNetworkMemberList().isEmpty()) {
            replaceFragment(R.id.a_home_layout_fragment_network_members,
                    NetworkIntroFragment.newInstance(response.getNetworkMemberList()), true);
        }
    }

}
