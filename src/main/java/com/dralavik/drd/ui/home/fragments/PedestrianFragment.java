/*
 * Runs the pedestrian home screen on a shared map. It draws the pedestrian's pin and search
 * circle, nearby drivers' routes and an optional published destination, and switches a set of info
 * boxes through a small state machine. Data comes in through EventBus subscriptions (location,
 * available trips, partner location, operation responses), one local broadcast and background API
 * calls, and each path ends in handleSurroundingsTrips or updatePedUiState. Those methods pick a
 * STATE_ value, toggle the views and store the choice in the shared FragmentState. The map objects
 * drawn for each trip live in tripMap, so they can be removed and redrawn with new colours. Views
 * are bound in onCreateView, the map and EventBus are wired in onActivityCreated, and
 * onDestroyView tears both down.
 */
package com.dralavik.drd.ui.home.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.PreferencesManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.ConstHelper;
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.operation.JoinTripRequestOperation;
import com.dralavik.drd.controller.operation.PedestrianDestinationOperation;
import com.dralavik.drd.controller.operation.UpdateTripRequestOperation;
import com.dralavik.drd.controller.tracking.MixPanelTrackingManger;
import com.dralavik.drd.events.BusLinesReadyEvent;
import com.dralavik.drd.events.LocationUpdateEvent;
import com.dralavik.drd.events.UpdatePartnerLocationEvent;
import com.dralavik.drd.events.trip.PedAvailableTripsEvent;
import com.dralavik.drd.events.trip.TripRequestUpdateEvent;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.PreselectedTripData;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.model.SOI;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.AnimationHelper;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.helper.TintImageHelper;
import com.dralavik.drd.ui.home.HomeActivity;
import com.dralavik.drd.ui.home.dialogs.SingleButtonDialog;
import com.dralavik.drd.ui.home.model.MapTrip;
import com.dralavik.drd.ui.home.viewholders.AddressBarViewHolder;
import com.dralavik.drd.ui.home.viewholders.TripPublishedInfoViewHolder;
import com.dralavik.drd.ui.home.viewholders.TripUserViewHolder;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.widget.lagecy.MapCircle;
import com.dralavik.drd.utils.ColorFactoryUtils;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.MapsUtils;
import com.dralavik.drd.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class PedestrianFragment extends LocationAwareFragment<PedestrianFragment.FragmentContainer>
        implements TripUserViewHolder.HolderContainer,
        AddressSelectorFragment.FragmentContainer, AddressBarViewHolder.HolderContainer {

    // Bg task ids
    private static final String BG_TASK_ID_GEOCODER = "BG_TASK_ID_GEOCODER";

    /**
     * Values of fragmentState.pedState. Each one picks a branch in both switches of
     * updatePedUiState, which sets what is visible and what text is shown.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_NO_TRIPS_AROUND = 1;
    private static final int STATE_DESTINATION_SELECTED = 2;
    private static final int STATE_MARKER_SELECTED = 3;
    private static final int STATE_TRIPS_FOUND = 4;
    private static final int STATE_TRIP_SELECTED = 5;
    private static final int STATE_PENDING_RESPONSE = 6;

    /**
     * Values of selectedAddressSource. UNKNOWN makes the first location fix zoom the map and then
     * switch to AUTO. While the source is AUTO, every fix moves the pin; with any other value the
     * pin stays where it is once selectedAddress is set.
     */
    public static final int ADDRESS_SOURCE_UNKNOWN = 0;
    public static final int ADDRESS_SOURCE_AUTO = 1;
    public static final int ADDRESS_SOURCE_USER_DRAG_PIN = 2;

    /**
     * Values of topInfoState, set through setTopInfoState. NOTIFY_COMMUNITY leads to an
     * online-count fetch after 10 seconds, and OUIHOPERS_CONNECTED falls back to DEFAULT after 5
     * seconds.
     */
    private static final int TOP_BOX_STATE_NOTIFY_COMMUNITY = 0;
    private static final int TOP_BOX_STATE_OUIHOPERS_CONNECTED = 1;
    private static final int TOP_BOX_STATE_DEFAULT = 2;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_PRESELETED_TRIP_ID ="KEY_PRESELETED_TRIP_ID";
    private static final String KEY_DESTINATION = "KEY_DESTINATION";

    /**
     * Distance, in the units MapsUtils.distanceBetween returns, that the pin must move from the
     * dashed destination line's start before the line is redrawn.
     */
    private static final double DISTANCE_TO_UPDATE_POLYLINE = 40;
    /**
     * Alpha given to every trip except the selected one, and to the part of a route that lies
     * inside the search circle.
     */
    private static final float DIMMED_TRIPS_ALPHA = 0.3f;
    /**
     * Default for the preference counter, so the orange destination hint appears on the first
     * three openings.
     */
    private static final int MAX_DISPLAY_COUNT_FOR_DEST_INFO = 3;

    /**
     * Static, so it counts openings across all instances in the process. onCreateView uses it to
     * show the community message only on the first opening.
     */
    private static int numberOfOpens = 0;

    // Instance members
    private Unbinder unbinder;
    /**
     * Created in onCreateView and set to null in onDestroyView, so it exists only while the view
     * does.
     */
    private AddressBarViewHolder addressBarViewHolder;

    //  Bottom info container
    @BindView(R.id.f_pedestrian_layout_bottom_info_container)
    View bottomInfoContainer;
    @BindView(R.id.f_pedestrian_text_bottom_info_message)
    TextView bottomInfoTextView;

    @BindView(R.id.f_pedestrian_ic_info_white)
    View whiteInfoImage;

    // Top info container
    @BindView(R.id.f_pedestrian_layout_top_info_container)
    View topInfoContainer;
    @BindView(R.id.l_info_box_text_top_info_message)
    TextView topInfoTextView;
    @BindView(R.id.l_info_box_image_top_info_icon)
    ImageView topInfoIconImageView;
    @BindView(R.id.l_info_box_image_top_info_car)
    ImageView carInfoIconImageView;

    // Bottom message
    @BindView(R.id.l_orange_info_box_text)
    TextView orangeBoxMessageTextView;
    @BindView(R.id.l_orange_info_box_container)
    View orangeBoxContainer;

    // Address distance info container
    @BindView(R.id.f_pedestrian_layout_distance_container)
    View distanceContainer;
    @BindView(R.id.f_pedestrian_text_distance)
    TextView distanceTextView;

    // Trip user & buttons section
    @BindView(R.id.f_pedestrian_layout_trip_user)
    View tripUserViewContainer;
    /**
     * Its button callbacks come back through the TripUserViewHolder.HolderContainer methods below,
     * such as onJoinTripClicked and onCancelTripRequestClicked.
     */
    private TripUserViewHolder tripUserViewHolder;

    // Destination info
    @BindView(R.id.f_pedestrian_destination_published_container)
    View destinationPublishedContainer;
    private TripPublishedInfoViewHolder destinationInfoViewHolder;

    // Map objects
    private MapView mapView;
    /**
     * currentLocationMarker is created on the first fix in updateCurrentAddress. It also carries
     * the destination info window (title and snippet) set in showDestinationInfoWindow.
     */
    private Marker currentLocationMarker, destinationMarker;
    /**
     * Two-point dashed line from the pedestrian to the published destination. Its first point is
     * compared against new fixes to decide whether to redraw it.
     */
    private Polyline destinationPolyline;
    /**
     * Search-radius circle around the pin. drawTrip uses it to split routes into a part inside the
     * circle and a part outside.
     */
    private MapCircle currentCircle;
    /**
     * Home and work pins. A non-empty list means they are already drawn, so drawFavoritesMarkers
     * does nothing.
     */
    private ArrayList<Marker> favMarkers = new ArrayList<>();
    /**
     * SOI pins drawn for a trip preselected from a push notification. deletePreSelectedTripData
     * removes them.
     */
    private ArrayList<Marker> soisMarkers = new ArrayList<>();
    /**
     * Keyed by Trip through equals and hashCode. A fresher Trip object equal to a drawn one finds
     * and replaces that trip's polylines and markers.
     */
    private Map<Trip, MapTrip> tripMap = new HashMap<>();

    TripManager tripManager;

    // Address
    @InstanceState
    protected LatLng selectedAddress;
    @InstanceState @LocSource
    protected int selectedAddressSource;
    private Geocoder geocoder;
    @InstanceState
    protected LatLng lastKnownLoc;

    /**
     * Spins the top info icon while searching. It is created in onViewCreated, before
     * updatePedUiState first starts it in onActivityCreated.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Value of the preference counter read in onCreate, before it is decremented. Any value above
     * zero shows the orange box instead of the top info box.
     */
    int displayCount;

    @TopInfoState int topInfoState = TOP_BOX_STATE_DEFAULT;
    /**
     * The scheduler and its future are set and cleared together. A non-null future means the
     * one-minute countdown is running.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> schedulerFuture;
    private EarningRulesManager earningRulesManager;
    /**
     * Created fresh in onCreate and read and written by nearly every method. updatePedUiState is
     * the main place where the current state, selection and counts are stored.
     */
    FragmentState fragmentState;
    /**
     * Created in onCreate. setTopInfoState posts its delayed top-box updates here.
     */
    Handler handler;

    /**
     * Either argument may be null. Both are put in the fragment arguments under the keys onCreate
     * reads back.
     */
    public static BaseFragment newInstance(@Nullable PreselectedTripData preselectedTripData, @Nullable PedestrianDestination destination) {
        return PedestrianFragment_.builder()
                .arg(KEY_PRESELETED_TRIP_ID, preselectedTripData)
                .arg(KEY_DESTINATION, destination)
                .build();
    }

    /**
     * Shared owner for trip polylines, trip markers and the location pin, so clicks on them all
     * arrive here.
     */
    private final SimpleMapObjectOwner currentMarkerListener = new SimpleMapObjectOwner() {
        @Override
        public void onPolylineClick(Polyline polyline) {
            // Finds the drawn trip whose solid or dimmed segment was clicked and selects it. The
            // first match wins.
            for (MapTrip mapTrip : tripMap.values()) {
                if (polyline.equals(mapTrip.itineraryLineSolid)
                        || polyline.equals(mapTrip.itineraryLineTransparent)) {
                    onTripRouteClicked(mapTrip);
                    break;
                }
            }
        }

        @Override
        public void onMapReady(GoogleMap map) {
            // Favorites and bus lines are drawn again here because addFavoriteAddress does nothing
            // while the map is not ready.
            super.onMapReady(map);
            drawFavoritesMarkers();
            drawBusLines();
        }

        @Override
        public void onInfoWindowClosed(Marker marker) {
            super.onInfoWindowClosed(marker);
            // surroundingMarkers maps markers to the nearby users they show. infoWindowUser is
            // cleared only when the closed window belongs to the user stored as open.
            SurroundingUser user = surroundingMarkers.get(marker);
            if (user != null && user.equals(fragmentState.infoWindowUser)) {
                 fragmentState.infoWindowUser = null;
            }
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // A marker with a title (favorite, SOI, or a driver pin of a selected or preselected
            // trip) opens its info window and takes the click. Such a marker never reaches the
            // trip-selection loop below.
            if (!TextUtils.isEmpty(marker.getTitle())) {
                marker.showInfoWindow();
                fragmentState.infoWindowUser = surroundingMarkers.get(marker);
                return true;
            }
            // An untitled driver or destination pin of a drawn trip selects that trip, just as
            // clicking its route does.
            for (MapTrip mapTrip : tripMap.values()) {
                if (marker.equals(mapTrip.driverMarker) || marker.equals(mapTrip.destinationMarker)) {
                    onTripRouteClicked(mapTrip);
                    return true;
                }
            }
            // Only nearby users in driver mode lead to fetching their trip. Any other marker
            // returns false, which leaves the click to the map's default handling.
            SurroundingUser user = surroundingMarkers.get(marker);
            if (user != null && user.getMode() == Profile.MODE_DRIVER) {
                onMarkerClicked(user);
                return true;
            }
            return false;
        }
    };

    public @interface LocSource {}

    @Nullable
    @Override
    public Class<PedestrianFragment.FragmentContainer> getFragmentContainerClass() {
        return PedestrianFragment.FragmentContainer.class;
    }

    /**
     * Ignored while a trip is selected. Otherwise it shows the loading overlay, and the background
     * getDriverTrip always ends in onFetchTripResponse, which hides it.
     */
    private void onMarkerClicked(SurroundingUser user) {
        if (fragmentState.selectedTrip != null) {
            return;
        }

        showLoadingFragment();
        getDriverTrip(user.getId(), lastKnownLoc);
    }

    public @interface PedState {}

    Runnable updateUiRunnable = new Runnable() {
        @Override
        public void run() {
            updateDistanceText(fragmentState.selectedTrip);
        }
    };

    /**
     * Posted with a delay by setTopInfoState. After NOTIFY_COMMUNITY it fetches the online count,
     * and that fetch sets OUIHOPERS_CONNECTED, which in turn drops back to DEFAULT on the next
     * run.
     */
    Runnable updateTopMessageBoxRunnable = new Runnable() {
        @Override
        public void run() {
            if (topInfoState == TOP_BOX_STATE_NOTIFY_COMMUNITY) {
                fetchOnlineUsersCount();
            } else if (topInfoState == TOP_BOX_STATE_OUIHOPERS_CONNECTED) {
                setTopInfoState(TOP_BOX_STATE_DEFAULT);
            }
        }
    };


    /**
     * Holds the screen state shared by all handlers. Only the fields written in writeToParcel
     * survive parcelling; selectedDriverTrip, the two lists, infoWindowUser, hasVisibleTrips and
     * notifiedNewTrip come back as null or false.
     */
    private static final class FragmentState implements Parcelable {

        /**
         * Tags for the concrete class of preselectedTripData, so the right class loader reads it
         * back.
         */
        private static final int TYPE_UNKNOWN = 0;
        private static final int TYPE_PUSH = 1;
        private static final int TYPE_REQUEST = 2;

        @PedState
        int pedState;
        /**
         * Set at the end of handleSurroundingsTrips to whether the nearby-user markers were
         * cleared. updateTripsColors reads it.
         */
        boolean hasVisibleTrips;
        /**
         * Ensures the "trip available" tracking event is sent at most once per FragmentState.
         */
        boolean notifiedNewTrip;
        /**
         * aroundTripsCount holds the number of drawn trips last passed to updatePedUiState.
         * allActiveTripsCount is the count from the API, which callers also pass as
         * onlineUsersCount.
         */
        int aroundTripsCount;
        int onlineUsersCount;
        int allActiveTripsCount;

        /**
         * selectedTrip is the trip the pedestrian may request. selectedDriverTrip is the trip
         * fetched after tapping a driver marker, shown in STATE_MARKER_SELECTED.
         */
        Trip selectedTrip;
        Trip selectedDriverTrip;
        TripRequest tripRequest;
        PreselectedTripData preselectedTripData;
        User preselectedTripUser;
        PedestrianDestination destination;
        /**
         * Not written to the parcel. surroundingTrips is replaced on every available-trips event.
         */
        transient List<Trip> surroundingTrips;
        transient List<SurroundingUser> surroundingUsers;
        SurroundingUser infoWindowUser;

        public FragmentState() {

        }

        boolean hasVisibleTrips() {
            return hasVisibleTrips;
        }

        /**
         * False for a null or empty list. handleSurroundingsTrips uses it to skip unclickable
         * trips only when at least one clickable trip exists.
         */
        boolean hasClickableTrips() {
            if (surroundingTrips == null) {
                return false;
            }
            for (Trip trip : surroundingTrips) {
                if (trip.isClickable()) {
                    return true;
                }
            }
            return false;
        }

        public CharSequence getTripId() {
            return preselectedTripData != null ? preselectedTripData.getTripId() : null;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. The type tag decides
         * whether a preselectedTripData parcelable follows, since nothing is written for
         * TYPE_UNKNOWN.
         */
        protected FragmentState(Parcel in) {
            pedState = in.readInt();
            aroundTripsCount = in.readInt();
            onlineUsersCount = in.readInt();
            allActiveTripsCount = in.readInt();
            selectedTrip = in.readParcelable(Trip.class.getClassLoader());
            tripRequest = in.readParcelable(TripRequest.class.getClassLoader());
            int type = in.readInt();
            if (type == TYPE_PUSH) {
                preselectedTripData = in.readParcelable(PushNotification.class.getClassLoader());
            } else if (type == TYPE_REQUEST) {
                preselectedTripData = in.readParcelable(TripRequest.class.getClassLoader());
            }
            preselectedTripUser = in.readParcelable(User.class.getClassLoader());
            destination = in.readParcelable(PedestrianDestination.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(pedState);
            dest.writeInt(aroundTripsCount);
            dest.writeInt(onlineUsersCount);
            dest.writeInt(allActiveTripsCount);
            dest.writeParcelable(selectedTrip, flags);
            dest.writeParcelable(tripRequest, flags);
            // Only PushNotification and TripRequest instances are written. Any other
            // preselectedTripData, or null, is tagged TYPE_UNKNOWN and left out.
            int type = TYPE_UNKNOWN;
            if (preselectedTripData instanceof PushNotification) {
                type = TYPE_PUSH;
            } else if (preselectedTripData instanceof TripRequest) {
                type = TYPE_REQUEST;
            }
            dest.writeInt(type);
            if (type != TYPE_UNKNOWN) {
                dest.writeParcelable(preselectedTripData, flags);
            }
            dest.writeParcelable(preselectedTripUser, flags);
            dest.writeParcelable(destination, flags);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<FragmentState> CREATOR
                = new Parcelable.Creator<FragmentState>() {
            @Override
            public FragmentState createFromParcel(Parcel in) {
                return new FragmentState(in);
            }

            @Override
            public FragmentState[] newArray(int size) {
                return new FragmentState[size];
            }
        };

        public String getPreSelectedDriver() {
            return preselectedTripData != null ? preselectedTripData.getDriverId() : null;
        }

        public boolean isPreSelectedPushNotification() {
            return preselectedTripData != null && preselectedTripData.isPushNotification();
        }

        /**
         * Relies on PedestrianDestination.equals accepting a Trip. It is true when the trip was
         * proposed for the published destination, and it chooses the request mode and the distance
         * texts.
         */
        public boolean isDriverProposal(Trip trip) {
            return (destination != null && destination.equals(trip));
        }

        public boolean hasTripRequest() {
            return tripRequest != null;
        }

        public CharSequence getPedDestinationId() {
            return destination != null ? destination.getId() : null;
        }

        public boolean hasPublishedDestination() {
            return destination != null;
        }
    }

    /**
     * Reads the arguments and starts a background fetch of the preselected driver, but only for
     * push-notification preselections that carry a driver id. It also counts down the orange-hint
     * preference and the static open counter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        fragmentState = new FragmentState();
        tripManager = TripManager.getInstance(TripManager.class);
        geocoder = new Geocoder(getContext());

        earningRulesManager = EarningRulesManager.getInstance();

        if (getArguments() != null) {
           fragmentState.preselectedTripData = getArguments().getParcelable(KEY_PRESELETED_TRIP_ID);
            if (fragmentState.getPreSelectedDriver() != null
                    && fragmentState.isPreSelectedPushNotification()) {
                // Runs in the background. Its result reaches the screen through
                // zoomToPreSelectedTrip.
                getNetWorkMember(fragmentState.preselectedTripData);
            }
           fragmentState.destination = (PedestrianDestination) getArguments().getParcelable(KEY_DESTINATION);
        }

        // Example: the first opening reads the default 3 and stores 2, the next read 2 and then 1
        // and store 1 and then 0, and from the fourth opening displayCount is 0 and nothing more
        // is written.
        displayCount = PreferencesManager.getInt(getContext(), "KEY_PED_HOME_DEST_INFO_DISPLAY_COUNT", MAX_DISPLAY_COUNT_FOR_DEST_INFO);

        if (displayCount>0){
            PreferencesManager.setInt(getContext(), "KEY_PED_HOME_DEST_INFO_DISPLAY_COUNT", displayCount - 1);
        }
        TrackersManager.onPedestrianScreenOpened();
        // Incremented before onCreateView runs, so the first opening sees 1 there.
        numberOfOpens ++;
    }

    /**
     * On success it stores the driver and calls zoomToPreSelectedTrip, which moves to the UI
     * thread. Any failure is only tracked, and preselectedTripUser stays null.
     */
    @Background
    void getNetWorkMember(PreselectedTripData tripData) {
        try {
            User user = ApiManager.getInstance().fetchNetworkMember(tripData.getDriverId(),
                    tripData.getDirection());
            fragmentState.preselectedTripUser = user;
            zoomToPreSelectedTrip();

        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_pedestrian, container,
                false);
        // The Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        addressBarViewHolder = new AddressBarViewHolder(
                rootView.findViewById(R.id.f_pedestrian_layout_address_bar), getChildFragmentManager(), this, Profile.MODE_PEDESTRIAN);
        tripUserViewHolder = new TripUserViewHolder(tripUserViewContainer, this);

        destinationInfoViewHolder = new TripPublishedInfoViewHolder(destinationPublishedContainer, Profile.MODE_PEDESTRIAN);

        orangeBoxMessageTextView.setText(R.string.enter_your_destination);

        // Only true for the first instance in the process. Later openings fetch the active-trip
        // count straight away.
        if (numberOfOpens<2) {
            setTopInfoTextCommunity();
        } else {
            fetchOnlineUsersCount();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the bound icon view, so it runs after binding and before onActivityCreated starts
        // the animation.
        rotationAnimator = AnimationHelper.createRotateAnimation(topInfoIconImageView);
    }

    /**
     * The host's map is needed here, so map wiring waits for the activity. The screen starts in
     * STATE_LOADING before EventBus registration, so incoming events find the views in a known
     * state. A destination passed in the arguments is then drawn.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mapView = fragmentContainer.getMapView();
        createLinesDrawer(mapView);
        // A tap on empty map leaves trip or driver-marker selection. It first removes the fetched
        // driver trip's drawing, then returns to the home state.
        mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (fragmentState.pedState == STATE_TRIP_SELECTED || fragmentState.pedState == STATE_MARKER_SELECTED) {
                    if (tripMap.containsKey(fragmentState.selectedDriverTrip)) {
                        removeMapTrip(fragmentState.selectedDriverTrip);
                    }
                    showHomeView();
                }
            }
        });

        // On a new FragmentState the trips are null here, so STATE_LOADING shows only the greeting
        // and the loading message.
        updatePedUiState(STATE_LOADING, fragmentState.aroundTripsCount, fragmentState.allActiveTripsCount, fragmentState.selectedTrip, fragmentState.selectedDriverTrip,
                fragmentState.destination);
        EventBus.getDefault().register(this);
        MixPanelTrackingManger.getInstance().showNotificationIfAvailable(getActivity());

        // Replays the destination from the arguments so its flag, line and info window are drawn.
        if (fragmentState.destination != null) {
            onDestinationAdded(fragmentState.destination);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        drawBusLines();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing until the bus line list is loaded. onBusLinesReady calls it again once it is.
     */
    private void drawBusLines() {
        if (earningRulesManager.getBusLineList() != null) {
            busLinesMapDrawer.drawBusLinesMarkers(earningRulesManager.getBusLineList());
        }
    }

    private boolean isSameUiRequestState(TripRequest request) {
        return request != null && fragmentState.tripRequest != null
                && request.getState() == request.getState();
    }

    /**
     * Registration here is undone in onPause. Afterwards the stored request and destination are
     * brought back in line with TripManager, because they may have changed while the screen was
     * not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        earningRulesManager.registerForEvents();
        earningRulesManager.requestBusLines();

        // Registered with the highest priority. onLocalEventReceived cancels further delivery of
        // every event it gets.
        LocalBroadcastEvent.registerForEvent(getContext(), TripRequestUpdateEvent.class, this, Integer.MAX_VALUE);

        if (isSameUiRequestState(tripManager.getTripRequest()) && fragmentState.selectedTrip != null) {
            try {
                onTripRequestUpdate(tripManager.getTripRequest().clone());
            } catch (CloneNotSupportedException e) {
                TrackersManager.trackHandledException(e);
            }
        }
        /*
          Sync Destination
         */
        if (!Utils.equals(tripManager.getPedestrianDestination(), fragmentState.destination, true)) {
            // When the manager no longer holds a destination, the flag, line and info window are
            // removed. When it holds a different non-null one, only the field is replaced.
            if (tripManager.getPedestrianDestination() == null) {
                onDestinationCanceled(fragmentState.destination, false);
            }
            fragmentState.destination = tripManager.getPedestrianDestination();
        }
    }

    @Override
    public void onPause() {
        // Undoes the registrations from onResume, in reverse order.
        LocalBroadcastEvent.unregister(getContext(), this);
        earningRulesManager.unregisterEvents();
        super.onPause();
    }

    /**
     * This is the counterpart of the setup in onActivityCreated and onCreateView. The location
     * marker and circle are nulled so the next view creates new ones in updateCurrentAddress.
     * The destination marker and polyline are nulled and the favorite, SOI and trip marker
     * collections emptied, so no removed map object is reused.
     */
    @Override
    public void onDestroyView() {
        // Stops pending background work with this id so it does not outlive the view.
        BackgroundExecutor.cancelAll(BG_TASK_ID_GEOCODER, true);
        // Unregistered before the views are unbound, because the subscriber methods write to bound
        // views.
        EventBus.getDefault().unregister(this);
        // The countdown runnable updates distanceTextView, so it must stop before unbinding.
        stopCountDownTimer();
        // Removes the map objects that this fragment added as owner, since the map itself belongs
        // to the host.
        mapView.clear(this);
        rotationAnimator.cancel();
        addressBarViewHolder.onUnbindView();
        tripUserViewHolder.onUnbindView();
        unbinder.unbind();
        addressBarViewHolder = null;
        currentLocationMarker = null;
        destinationMarker = null;
        destinationPolyline = null;
        currentCircle = null;
        favMarkers.clear();
        soisMarkers.clear();
        tripMap.clear();
        super.onDestroyView();
    }

    /**
     * Publishes the chosen address as a destination. The response comes back on the main thread in
     * onDestinationOperation, which hides the loading overlay.
     */
    @Override
    public void onAddressSelected(Address address, int redirection, boolean selectAddressVisible) {
        showLoadingFragment();
        PedestrianDestination destination = new PedestrianDestination(address, redirection);
        new PedestrianDestinationOperation(getUniqueId(), getContext(), destination, PedestrianDestinationOperation.OPERATION_ADD)
                .executeAsync();
    }

    /**
     * Cancels the published destination, not a trip request. The response is handled in
     * onDestinationOperation.
     */
    @Override
    public void onCancelTripClicked() {
        showLoadingFragment();
        new PedestrianDestinationOperation(getUniqueId(), getContext(), fragmentState.destination, PedestrianDestinationOperation.OPERATION_CANCEL)
                .executeAsync();
    }

    @Override
    public void onOpenMenuClicked() {
        fragmentContainer.onOpenMenuClicked();
    }

    @OnClick(R.id.f_pedestrian_btn_ped_pass)
    void onPedPassClicked() {
        fragmentContainer.onPedPassClicked();
    }

    @OnClick(R.id.l_orange_info_box_close)
    void onCloseDestInfoInfoClicked() {
        orangeBoxContainer.setVisibility(View.GONE);
    }

    /**
     * Without permission it only asks for it. Otherwise it switches the pin back to following
     * fixes, tells the host with null, and recentres on the last fix if there is one.
     */
    @OnClick(R.id.f_pedestrian_btn_locate_me)
    void onLocateMeClicked() {
        if (!hasLocationPermission()) {
            requestLocationPermission(getFragDefaultProvider());
            return;
        }
        selectedAddressSource = ADDRESS_SOURCE_AUTO;
        fragmentContainer.onLocSourceChanged(null);
        if (lastKnownLoc != null) {
            updateCurrentAddress(lastKnownLoc, 0);
            mapView.zoomToLocation(lastKnownLoc, 12.16F, 0);
        }
    }

    /**
     * Hides loading first, then either reports the error or applies the add or cancel result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestinationOperation(PedestrianDestinationOperation.OperationResponse response) {
        hideLoadingFragment();
        if (response.isFailure()) {
            handleOperationError(response);
        } else if (response.getOperationType() == PedestrianDestinationOperation.OPERATION_ADD) {
            onDestinationAdded(response.getDestination());
        } else if (response.getOperationType() == PedestrianDestinationOperation.OPERATION_CANCEL) {
            onDestinationCanceled(response.getDestination(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusLinesReady(BusLinesReadyEvent event) {
        // Marks the sticky event as handled, then draws the lines now that the list is available.
        event.markStickyHandled();
        drawBusLines();
    }

    /**
     * Map objects are removed and their fields set to null before fragmentState.destination is
     * cleared. showHomeView(true) then picks between the trips-found and no-trips states.
     */
    private void onDestinationCanceled(PedestrianDestination destination, boolean expired) {
        mapView.removeMarker(destinationMarker);
        mapView.removePolyline(destinationPolyline);
        destinationMarker = null;
        destinationPolyline = null;
        fragmentState.destination = null;
        addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_SEARCH);
        hideDestinationInfoWindow();
        showHomeView(true);
        fragmentContainer.onPedStateUpdated(HomeActivity.STATE_PED_NORMAL);
    }

    /**
     * Updates the address bar, drops the flag pin, and draws the dashed line and a fitting zoom
     * when the location is known. It then shows the info window, keeps only the trips that match
     * the destination and tells the host.
     */
    private void onDestinationAdded(PedestrianDestination destination) {
        addressBarViewHolder.dismissAddressSelectorLayout();
        addressBarViewHolder.updateAddress(destination.getAddress());
        addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_TRIP_ACTIVE);

        // The flag is added without a click owner, so clicks on it are not routed through
        // currentMarkerListener.
        destinationMarker = mapView.addMarker(this, destination.getLatLng(), false,
                false, 0, BitmapDescriptorFactory.fromResource(R.drawable.destination_flag), null);

        // Stored before updateTripsList, because handleSurroundingsTrips reads
        // fragmentState.destination to choose STATE_DESTINATION_SELECTED and to match trips by
        // destination id.
        fragmentState.destination = destination;

        if (lastKnownLoc != null) {
            destinationPolyline = drawDestinationDashedPolyline(lastKnownLoc, destination.getLatLng());
            zoomToTrip(mapView, destinationPublishedContainer, bottomInfoContainer, Arrays.asList(lastKnownLoc, destination.getLatLng()));
        } else {
            mapView.zoomToLocation(destination.getLatLng(), 12.16F, 0);
        }

        showDestinationInfoWindow(destination);

        // Keep only the trips matching the destination
        updateTripsList(TripManager.filterTripsWithDestinationLocation(
                fragmentState.surroundingTrips, destination, UserManager.getProfile()));
        fragmentContainer.onPedStateUpdated(HomeActivity.STATE_PED_DESTINATION);
    }

    /**
     * Two-point dashed line. PATTERN_DASH_LENGTH_PX comes from the parent class, with a gap of 20
     * px.
     */
    private Polyline drawDestinationDashedPolyline(LatLng from, LatLng end) {
        return mapView.addPolyline(this, Arrays.asList(from, end), getResources().getDimensionPixelSize(R.dimen.d1),
                ContextCompat.getColor(getContext(), R.color.colorFacebook), false,
                null, true, new Dash(PATTERN_DASH_LENGTH_PX), new Gap(20));
    }

    /**
     * Redraws only when there is no line yet or the pin has moved far enough. Example: a fix 25
     * units from the line start keeps the old line, while 41 units replaces it.
     */
    private void updateDestinationPolylineIfNeeded(LatLng newLoc) {
        if (fragmentState.destination == null) {
            return;
        }
        LatLng lastPoint = null;
        if (destinationPolyline != null) {
            // Index 0 is the from point passed to drawDestinationDashedPolyline, which is the
            // pedestrian position when the line was drawn.
            lastPoint = destinationPolyline.getPoints().get(0);
        }
        if (lastPoint == null || MapsUtils.distanceBetween(newLoc, lastPoint) > DISTANCE_TO_UPDATE_POLYLINE) {
            if (destinationPolyline != null) {
                mapView.removePolyline(destinationPolyline);
            }
            destinationPolyline = drawDestinationDashedPolyline(newLoc, fragmentState.destination.getLatLng());
        }
    }

    /**
     * Stores the list and re-runs the full surroundings pass with the current users and fetched
     * driver trip.
     */
    private void updateTripsList(List<Trip> trips) {
        fragmentState.surroundingTrips = trips;
        handleSurroundingsTrips(trips, fragmentState.surroundingUsers, fragmentState.selectedDriverTrip);
    }

    /**
     * Uses the pedestrian's own pin as the carrier for the destination info window. The snippet is
     * the home or work label or the formatted address, then a new line with the leave-at time. It
     * does nothing before the pin exists or when the UI cannot change.
     */
    private void showDestinationInfoWindow(PedestrianDestination destination) {
        if (currentLocationMarker == null || !canChangeUi()) {
            return;
        }
        currentLocationMarker.setTitle(getString(R.string.my_destination));
        StringBuilder builder = new StringBuilder();
        int addressState = UserManager.findAddressState(destination.getAddressObject(), UserManager.getProfile());
        if (addressState == UserManager.ADDRESS_WORK) {
            builder.append(getString(R.string.my_work));
        } else if (addressState == UserManager.ADDRESS_HOME) {
            builder.append(getString(R.string.my_home));
        } else {
            builder.append(TextFormatHelper.formatAddress(destination.getAddressObject()));
        }
        builder.append("\n").append(getString(R.string.leave_at)).append(" ")
                .append(TextFormatHelper.formatTimeInHoursMinutes(destination));
        currentLocationMarker.setSnippet(builder.toString());
        currentLocationMarker.showInfoWindow();
    }

    private void hideDestinationInfoWindow() {
        if (currentLocationMarker == null || !canChangeUi()) {
            return;
        }
        currentLocationMarker.hideInfoWindow();
        currentLocationMarker.setSnippet(null);
        currentLocationMarker.setTitle(null);
    }

    @Override
    public int getLoadingContainerLayoutId() {
        // The loading overlay attaches to this fragment's root view, so this needs a created view.
        return getView().getId();
    }

    /*
      Info Boxes Buttons
    */
    @OnClick(R.id.f_pedestrian_layout_bottom_info_close)
    void onBottomInfoCloseClicked() {
        bottomInfoContainer.setVisibility(View.GONE);
    }

    @OnClick(R.id.f_pedestrian_layout_top_info_close)
    void onTopInfoCloseClicked() {
        topInfoContainer.setVisibility(View.GONE);
    }

    // Location events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(LocationUpdateEvent event) {
        LogUtils.v("Location update received");
        onLocationUpdate(event.getLocation(), event.getBearing());
    }

    /**
     * The pin follows fixes only before an address is set or while the source is AUTO.
     * lastKnownLoc is always updated, and it is set after the branch, so the pin and line use the
     * new fix first.
     */
    public void onLocationUpdate(Location location, float bearing) {
        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (selectedAddress == null
                || selectedAddressSource == ADDRESS_SOURCE_AUTO) {
            updateCurrentAddress(newLocation, bearing);
            if (selectedAddressSource == ADDRESS_SOURCE_UNKNOWN) {
                selectedAddressSource = ADDRESS_SOURCE_AUTO;
                mapView.zoomToLocation(newLocation, 12.16F, 0);
            }
            updateDestinationPolylineIfNeeded(newLocation);
        }
        lastKnownLoc = newLocation;
    }

    private void showHomeView() {
        showHomeView(false);
    }

    /**
     * With no destination, or when told to clear it, the state is TRIPS_FOUND if aroundTripsCount
     * > 0 and NO_TRIPS_AROUND otherwise. Otherwise it shows DESTINATION_SELECTED and reopens the
     * pin's info window, which needs the location pin to exist. Passing null trips clears any
     * selection.
     */
    private void showHomeView(boolean clearDestination) {
        int state;
        if (clearDestination || fragmentState.destination == null) {
            state = fragmentState.aroundTripsCount > 0 ? STATE_TRIPS_FOUND : STATE_NO_TRIPS_AROUND;
        } else {
            state = STATE_DESTINATION_SELECTED;
            currentLocationMarker.showInfoWindow();
        }
        updatePedUiState(state, fragmentState.aroundTripsCount, fragmentState.allActiveTripsCount, null, null,
                clearDestination ? null : fragmentState.destination);

        if (lastKnownLoc != null) {
            mapView.zoomToLocation(lastKnownLoc, 12.16F, 0);
        }
        // Leaving selection also drops preselected push data and its SOI pins.
        deletePreSelectedTripData();
    }

    /**
     * Called both from getNetWorkMember and from STATE_TRIP_SELECTED, and it acts only once the
     * driver and the selected trip are both known. So whichever of the two arrives second does the
     * work.
     */
    @UiThread
    void zoomToPreSelectedTrip() {
        if (!canChangeUi()) {
            return;
        }
        if (fragmentState.preselectedTripUser != null && fragmentState.selectedTrip != null
                && fragmentState.isPreSelectedPushNotification()) {
            User driver = fragmentState.preselectedTripUser;
            updateDistanceText(fragmentState.selectedTrip);

            // The selected trip must already be drawn in tripMap, because its driver pin gets the
            // title and snippet.
            MapTrip mapTrip = tripMap.get(fragmentState.selectedTrip);
            String markerSnippet = TextFormatHelper.formatSoiPointsToDirection(getContext(), driver,
                fragmentState.preselectedTripData.getDirection(), false);
            mapTrip.driverMarker.setTitle(getString(R.string.can_drop, TextFormatHelper.formatUserDisplayName(driver)));
            mapTrip.driverMarker.setSnippet(markerSnippet);

            // An empty SOI list means the first pass: it zooms to the route, draws an SOI pin for
            // each intersection point in the direction, opens the driver's info window and fits
            // the driver, the pedestrian and the SOIs.
            if (soisMarkers.isEmpty()) {
                zoomToTrip(mapView, distanceContainer, tripUserViewContainer,
                        fragmentState.selectedTrip.getRoutePoints());
                /*
                   Drawing Soi points.
                 */
                for (Address point: driver.getIntersectionPointsToDirection(fragmentState.preselectedTripData.getDirection())) {
                    Marker soiMarker = drawSoiMarker(driver.getHomeAddress(), driver.getWorkAddress(), point);
                    soisMarkers.add(soiMarker);
                }
                mapTrip.driverMarker.showInfoWindow();
                zoomToSoisLocation(mapTrip.driverMarker.getPosition(), currentLocationMarker.getPosition(), soisMarkers);
            } else {
                if (mapTrip.driverMarker.equals(fragmentState.infoWindowUser)) {
                    mapTrip.driverMarker.showInfoWindow();
                }
            }
        }
    }

    /**
     * Fetches the tapped driver's trip. A non-empty route is trimmed to start from the driver's
     * last known location, and the trip is marked as far. Any failure leaves trip null, and
     * onFetchTripResponse is always called.
     */
    @Background
    public void getDriverTrip(String driverId, LatLng latLng) {
        Trip trip = null;
        try {
            trip = ApiManager.getInstance().fetchDriverTrip(driverId);
            if (!ListUtils.isEmpty(trip.getRoutePoints())) {
                trip.setRoutePoints(GeoRouteCalculator.getPointListFromUserLocation(trip.getRoutePoints(), trip.getDriver().getLastKnownLocation(), true));
                trip.setDriverFar(true);
            }
        } catch (Throwable e) {
            LogUtils.e("");
            TrackersManager.trackHandledException(e);
        }
        onFetchTripResponse(trip);
    }

    /**
     * Hides loading even when the fetch failed. An empty trip list plus the fetched trip makes
     * handleSurroundingsTrips show STATE_MARKER_SELECTED. It zooms to the route, or to the
     * driver's position when there is no route.
     */
    @UiThread
    public void onFetchTripResponse(Trip trip) {
        hideLoadingFragment();
        if (trip == null) {
            return;
        }
        handleSurroundingsTrips(new ArrayList<Trip>(), fragmentState.surroundingUsers, trip);
        if (!ListUtils.isEmpty(trip.getRoutePoints())) {
            zoomToTrip(mapView, topInfoContainer, bottomInfoContainer, trip.getRoutePoints());
        } else if (trip.getDriverLocation() != null) {
            mapView.zoomToLocation(trip.getDriver().getLastKnownLocation(),
                    12.16F, 0);
        }
    }

    /**
     * Three bottom messages: the driver has no route, the trip is marked far (as every fetched
     * trip with a route is), or the default one.
     */
    public void setTripText(Trip trip) {
        if (ListUtils.isEmpty(trip.getRoutePoints())) {
            bottomInfoTextView.setText(getString(R.string.driver_with_no_trip,
                    trip.getDriver().getFirstName()));
        } else if (trip.isDriverFar()) {
            bottomInfoTextView.setText(getString(R.string.driver_is_so_far,
                    trip.getDriver().getFirstName()));
        } else {
            bottomInfoTextView.setText(getString(R.string.trip_is_so_far,
                    trip.getDriver().getFirstName()));
        }
    }

    /**
     * Ignored while a trip is already selected or when the clicked trip is the fetched driver
     * trip. Otherwise it selects the trip, keeps the destination, clears the driver trip and fits
     * the route.
     */
    private void onTripRouteClicked(MapTrip mapTrip) {
        if (fragmentState.selectedTrip != null || mapTrip.trip.equals(fragmentState.selectedDriverTrip)) {
            return;
        }
        updatePedUiState(STATE_TRIP_SELECTED, fragmentState.aroundTripsCount, fragmentState.allActiveTripsCount, mapTrip.trip, null, fragmentState.destination);
        zoomToTrip(mapView, distanceContainer, tripUserViewContainer, mapTrip.trip.getRoutePoints());
    }

    /**
     * Creates the pin once, then only moves and rotates it. The circle is recreated on every call
     * with the configured search radius, so drawTrip splits routes around the current position.
     */
    private void updateCurrentAddress(LatLng newLocation, float rotation) {
        selectedAddress = newLocation;
        if (currentLocationMarker == null) {
            currentLocationMarker = mapView
                    .addMarker(this, newLocation, true, false, rotation, BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_marker_ped), currentMarkerListener);
        } else {
            currentLocationMarker.setRotation(rotation);
            currentLocationMarker.setPosition(newLocation);
        }
        if (currentCircle != null) {
           mapView.removeCustomCircle(currentCircle);
        }
        currentCircle = mapView.addCustomCircle(this, newLocation,
                ConfigurationManager.getTripSearchRadius(),
                getResources().getDimensionPixelSize(R.dimen.d0_fifth),
                ContextCompat.getColor(getContext(), R.color.colorWhatsApp));
    }

    @Background(id = BG_TASK_ID_GEOCODER)
    void geocodeAddress(LatLng position) {
        try {
            List<android.location.Address> addresses = geocoder
                    .getFromLocation(position.latitude, position.longitude, 1);
            if (addresses.isEmpty()) {
                return;
            }
            android.location.Address ad = addresses.get(0);
        } catch (IOException e) {
            TrackersManager.trackHandledException(e);
        }
    }

    /**
     * Stores the new trips. Users are replaced only when the event carries them. A copy of the
     * list is passed because updateTripsList removes matched trips from it, and the stored list
     * must stay whole.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(PedAvailableTripsEvent event) {
        fragmentState.surroundingTrips = event.getTripList();
        if (event.getSurroundingUsers() != null) {
            fragmentState.surroundingUsers = event.getSurroundingUsers();
        }

        try {
            handleSurroundingsTrips(ListUtils.copyList(event.getTripList()),
                    event.getSurroundingUsers(),
                    fragmentState.selectedDriverTrip);

                // A preselected trip request resumes the pending-response view once its trip was
                // found and selected.
                if (fragmentState.preselectedTripData instanceof TripRequest
                    && fragmentState.selectedTrip != null) {
                onTripRequestUpdate(fragmentState.preselectedTripData.getRequest());
                fragmentContainer.onPedStateUpdated(HomeActivity.STATE_PED_REQUEST);
                deletePreSelectedTripData();
            } else if (event.getTripList() != null
                    && fragmentState.preselectedTripData != null
                    && fragmentState.selectedTrip == null) {
                showSingleButtonError(getString(R.string.driver_has_left));
                deletePreSelectedTripData();
            }

            // Example: an expiration time of 30 and an active-after of 15 expire the destination
            // 45 minutes after its creation time. After that it is removed here and in
            // TripManager.
            if (fragmentState.destination != null) {
                int activeafter = ConfigurationManager.getDestinationExpirationTime()
                        + fragmentState.destination.getActiveAfter();
                Calendar calendar =
                        Utils.createCalendarWithDelay(fragmentState.destination.getCreationTime(),
                                Calendar.MINUTE,
                                activeafter);
                if (calendar.getTimeInMillis()
                        < Calendar.getInstance().getTimeInMillis()) {
                    onDestinationCanceled(fragmentState.destination, true);
                    tripManager.removePedestrianDestination();
                }
            }
        } catch (Throwable throwable) {
            // Any error from this pass is only tracked, so one bad event leaves the previous map
            // state in place.
            TrackersManager.trackHandledException(throwable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPartnerLocUpdate(UpdatePartnerLocationEvent event) {
        // Only the driver of the selected trip moves here. Updates about other partners are
        // ignored.
        if (fragmentState.selectedTrip == null || fragmentState.selectedTrip.getDriver() == null
                || !TextUtils.equals(fragmentState.selectedTrip.getDriver().getId(), event.getPartnerId())) {
            return;
        }
        fragmentState.selectedTrip.getDriver().setLastKnownLocation(event.getLocation());
        updateDistanceToDriver(fragmentState.selectedTrip, event.getLocation());
        updatePartnerPin(event.getLocation());
    }

    private void updatePartnerPin(LatLng location) {
        if (fragmentState.selectedTrip == null || tripMap.containsKey(fragmentState.selectedTrip)) {
            tripMap.get(fragmentState.selectedTrip).driverMarker.setPosition(location);
        }
    }

    /**
     * Cancels further delivery, then applies the request change and the driver's position, each
     * only when present.
     */
    public void onLocalEventReceived(TripRequestUpdateEvent event) {
        event.cancelEventDelivery();
        if (event.getRequest() != null) {
            onTripRequestUpdate(event.getRequest());
        }
        if (event.getDriverLoc() != null && fragmentState.selectedTrip != null) {
            fragmentState.selectedTrip.getDriver().setLastKnownLocation(event.getDriverLoc());
            updateDistanceToDriver(fragmentState.selectedTrip, event.getDriverLoc());
        }
    }

    /**
     * Stores the request first, because updatePedUiState reads fragmentState.tripRequest in the
     * pending state. An expired request shows an error and leaves the request box. An active one
     * moves to STATE_PENDING_RESPONSE, and any other keeps the current state. An accepted one also
     * shows the boarding dialog.
     */
    private void onTripRequestUpdate(TripRequest tripRequest) {
        fragmentState.tripRequest = tripRequest;
        if (tripRequest.getState() == TripRequest.STATE_EXPIRED) {
            showSingleButtonError(getString(R.string.request_expired_message));
            hideRequestBox();
        } else {
            updatePedUiState(TripManager.isActiveRequest(tripRequest) ? STATE_PENDING_RESPONSE : fragmentState.pedState,
                    fragmentState.aroundTripsCount, fragmentState.allActiveTripsCount,
                    fragmentState.selectedTrip, fragmentState.selectedDriverTrip, fragmentState.destination);
        }
        if (tripRequest != null && tripRequest.getState() == TripRequest.STATE_ACCEPTED) {
            new SingleButtonDialog.Builder(getContext())
                    .setTitle(getString(R.string.ped_board_title))
                    .setMessage(getString(R.string.ped_board_message))
                    .show();
        }
    }

    /**
     * Central pass after any change in trips. It redraws the known trips, draws the new ones,
     * keeps or picks the selected trip, redraws the fetched driver trip, chooses the next UI state
     * and decides between trip pins and nearby-user markers.
     */
    private void handleSurroundingsTrips(@Nullable List<Trip> trips, @Nullable List<SurroundingUser> users, Trip selectedDriverTrip) {
        // pedState is read before any change, so the state choice below depends on the state this
        // pass started from.
        @PedState int pedState = fragmentState.pedState;
        // Based on the stored surroundingTrips, not on the trips parameter.
        boolean hasClickableTrips = fragmentState.hasClickableTrips();
        boolean showSelectTripView = false;
        boolean clearSurroundingUserMarkers = false;
        boolean updateSelectedTrip = false;

        if (trips != null) {
            // An empty list together with a fetched driver trip is the onFetchTripResponse path,
            // which shows only that driver.
            showSelectTripView = ListUtils.isEmpty(trips) && selectedDriverTrip != null;
            // Example: tripMap holds A and B and trips is [B, C]. A is erased, B is redrawn from
            // its new instance and removed from trips, and only C is left for the loop below.
            if (!tripMap.isEmpty() && !showSelectTripView) {
                updateTripsList(trips, true);
            }
            boolean hasTrips = !trips.isEmpty();
            for (Trip trip : trips) {
                // Unclickable trips are skipped only when a clickable one exists. Trips without
                // route points are never drawn.
                if ((hasClickableTrips && !trip.isClickable())
                        || trip.getRoutePoints() == null) {
                    continue;
                }
                drawTrip(trip, false, false);
            }
            // hasTrips counts only the trips left after the redraw above, so the sound plays only
            // when not-yet-drawn trips arrive.
            if (hasTrips) {
                NotificationsManager.getInstance(NotificationsManager.class).playNotificationAndVibrate(NotificationsManager.NOTIFICATION_SOUND_DEFAULT);
                if (!fragmentState.notifiedNewTrip) {
                    fragmentState.notifiedNewTrip = true;
                    TrackersManager.onTripAvailableForPedestrian();
                }
            }

            // A selected trip that is no longer drawn is marked here and cleared further down.
            if (fragmentState.selectedTrip != null) {
                /*
                   Checking if current selectedTrip is still on the map.
                 */
                updateSelectedTrip = !tripMap.containsKey(fragmentState.selectedTrip);

            } else if (fragmentState.preselectedTripData != null || fragmentState.destination != null) {
                // Selecting the preselected trip or the one matching the destination
                for (Trip trip : trips) {
                    if (tripMap.containsKey(trip) && (isPreSelectedTrip(trip) || Utils.equals(trip.getPedDestinationId(), fragmentState.getPedDestinationId(), false))) {
                        updateSelectedTrip = false;
                        fragmentState.selectedTrip = trip;
                        pedState = STATE_TRIP_SELECTED;
                        break;
                    }
                }
            }

            // Replaces the selection with the instance now stored in the MapTrip, which is the one
            // from the latest list.
            if (fragmentState.selectedTrip != null && !updateSelectedTrip) {
                fragmentState.selectedTrip = tripMap.get(fragmentState.selectedTrip).trip;
            }

            // The fetched driver trip is erased every pass. Its old MapTrip is kept so a redraw
            // below reuses its colour.
            MapTrip driverMapTrip = null;
            if (fragmentState.selectedDriverTrip != null) {
                driverMapTrip = removeMapTrip(fragmentState.selectedDriverTrip);
            }

            // Draw selected driver trip
            if (showSelectTripView && !ListUtils.isEmpty(selectedDriverTrip.getRoutePoints()) && !tripMap.containsKey(selectedDriverTrip)) {
                int color = driverMapTrip != null ? driverMapTrip.color: ColorFactoryUtils.randomColor();
                MapTrip mapTrip = drawTrip(selectedDriverTrip, color, true, false);
                tripMap.put(selectedDriverTrip, mapTrip);
            }
        }

        if (updateSelectedTrip) {
            fragmentState.selectedTrip = null;
        }

        // The order of checks decides the state: the driver view first, then a destination without
        // selection, then an empty map, then TRIPS_FOUND when leaving loading or no-trips or
        // losing the selection, and otherwise the current state. updateColor is false here, so
        // user markers are handled below.
        if (showSelectTripView) {
            updatePedUiState(STATE_MARKER_SELECTED, 0, fragmentState.allActiveTripsCount, fragmentState.selectedTrip, selectedDriverTrip, fragmentState.destination, false);
        } else if (fragmentState.destination != null && fragmentState.selectedTrip == null) {
            updatePedUiState(STATE_DESTINATION_SELECTED, 0, fragmentState.allActiveTripsCount, fragmentState.selectedTrip, null, fragmentState.destination, false);
        } else if (tripMap.isEmpty()) {
            updatePedUiState(STATE_NO_TRIPS_AROUND, 0, fragmentState.allActiveTripsCount, fragmentState.selectedTrip, null, fragmentState.destination, false);
        } else if (pedState == STATE_LOADING || pedState == STATE_NO_TRIPS_AROUND || updateSelectedTrip) {
            updatePedUiState(STATE_TRIPS_FOUND, tripMap.size(), fragmentState.allActiveTripsCount, fragmentState.selectedTrip, null, fragmentState.destination, false);
        } else {
            updatePedUiState(pedState, tripMap.size(), fragmentState.allActiveTripsCount, fragmentState.selectedTrip, null, fragmentState.destination, false);
        }

        // Clear surrounding users markers if there are trips
        if (!tripMap.isEmpty() && tripMap.get(selectedDriverTrip) == null) {
            clearSurroundingUserMarkers = true;
        }

        if (clearSurroundingUserMarkers) {
            clearSurroundingUserMarkers(mapView);
        } else if (users != null && !clearSurroundingUserMarkers) {
            updateSurroundingUsersMarkers(mapView, users, currentMarkerListener, getTripDriver(selectedDriverTrip));
        }

        // A selected trip that disappeared also ends any push preselection and removes its SOI
        // pins.
        if (updateSelectedTrip && !soisMarkers.isEmpty()) {
            deletePreSelectedTripData();
        }

        fragmentState.hasVisibleTrips = clearSurroundingUserMarkers;
    }

    /**
     * Draws home and work pins once per view. Later calls return while the list is non-empty.
     */
    private void drawFavoritesMarkers() {
        if (favMarkers.size()>0) {
            return;
        }
        Profile profile = UserManager.getProfile();
        if (profile.getHomeAddress()!=null) {
            addFavoriteAddress(profile.getHomeAddress(), getString(R.string.your_home));
        }
        if (profile.getWorkAddress()!=null) {
            addFavoriteAddress(profile.getWorkAddress(), getString(R.string.your_work));
        }
    }

    private void addFavoriteAddress(Address address, String title) {
        // Does nothing before the map is ready. onMapReady calls drawFavoritesMarkers again.
        if (!mapView.isMapReady()){
            return;
        }
        Marker marker = mapView.addMarker(this, address.getLatLng(), false,
                false, 0, BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_soi), null);

        marker.setTitle(title);
        favMarkers.add(marker);
    }

    /**
     * Empties the list that is passed in, whether favorites, SOIs or a trip's SOIs; the parameter
     * hides the field of the same name.
     */
    private void removeMarkers(ArrayList<Marker> favMarkers) {
        for (Marker marker: favMarkers) {
            mapView.removeMarker(marker);
        }
        favMarkers.clear();
    }

    private void deletePreSelectedTripData() {
        fragmentState.preselectedTripData = null;
        fragmentState.preselectedTripUser = null;
        removeMarkers(soisMarkers);
    }

    /**
     * Returns the driver only for trips with a route, so updateSurroundingUsersMarkers hides that
     * driver's user marker.
     */
    private User getTripDriver(Trip trip) {
        return trip != null && !ListUtils.isEmpty(trip.getRoutePoints()) ? trip.getDriver() : null;
    }

    /**
     * After the parent method places the user markers, it hides the marker of the user
     * ListUtils.getItem picks for the driver, so that driver shows only as a trip pin.
     */
    protected void updateSurroundingUsersMarkers(@NonNull MapView mapView, @Nullable List<SurroundingUser> users, MapFragment.MapObjectOwner owner, User driver) {
        super.updateSurroundingUsersMarkers(mapView, users, owner, false, false);
        Marker marker = getMarkerByUser((SurroundingUser) ListUtils.getItem(users, driver));
        if (marker != null) {
            marker.setVisible(false);
        }
    }

    /**
     * Picks a random colour, dimmed when another trip is selected, and records the drawn trip in
     * tripMap.
     */
    private MapTrip drawTrip(Trip trip, boolean zoomTo, boolean selected) {
        int tripColor = getTripColor(trip, ColorFactoryUtils.randomColor());
        MapTrip mapTrip = drawTrip(trip, tripColor, zoomTo, selected);
        tripMap.put(trip, mapTrip);
        return mapTrip;
    }

    /**
     * Walks a snapshot of the keys backwards. Each old trip is erased from the map, and it is
     * redrawn from the new instance, keeping its colour, only if newTrips still contains it. With
     * verifyEquality the matched trip is removed from newTrips, so the list must support removal.
     */
    private void updateTripsList(List<Trip> newTrips, boolean verifyEquality) {
        Trip[] oldTrips = new Trip[tripMap.size()];
        tripMap.keySet().toArray(oldTrips);

        for (int i = oldTrips.length - 1; i >= 0; i--) {
            Trip trip = oldTrips[i];
            MapTrip mapTrip = removeMapTrip(trip);
            int index = newTrips.indexOf(trip);
            if (index != -1) {
                trip = newTrips.get(index);
                int tripColor = getTripColor(trip, mapTrip.color);
                // The selected trip is drawn with its SOI pins and its driver's info window open.
                mapTrip = drawTrip(trip, tripColor, false, trip.equals(fragmentState.selectedTrip));
                tripMap.put(trip, mapTrip);
                if (verifyEquality) {
                    newTrips.remove(index);
                }
            }
        }
    }

    /**
     * Removes both polylines, both pins, the SOI pins and the map entry. It returns the old
     * MapTrip so its colour can be reused, or null for a null or undrawn trip.
     */
    private MapTrip removeMapTrip(Trip trip) {
        if (trip == null) {
            return null;
        }
        MapTrip mapTrip = tripMap.get(trip);
        if (mapTrip == null) {
            return null;
        }
        mapView.removePolyline(mapTrip.itineraryLineSolid);
        mapView.removePolyline(mapTrip.itineraryLineTransparent);
        mapView.removeMarker(mapTrip.driverMarker);
        mapView.removeMarker(mapTrip.destinationMarker);
        removeMarkers(mapTrip.soisMarkers);
        tripMap.remove(trip);
        return mapTrip;
    }

    /**
     * While a trip is selected, every other trip gets alpha 0.3. Otherwise colours get alpha 1,
     * and so does the selected trip itself.
     */
    private int getTripColor(Trip trip, int defaultColor) {
        return fragmentState.selectedTrip != null && !fragmentState.selectedTrip.equals(trip)
                ? ColorFactoryUtils.getDimmedColor(defaultColor, DIMMED_TRIPS_ALPHA) : ColorFactoryUtils.getDimmedColor(defaultColor, 1);
    }

    void updatePedUiState(@PedState int pedState, int aroundTrips, int onlineUsersCount, Trip selectedTrip, Trip driverSelectedTrip, PedestrianDestination pedestrianDestination) {
        updatePedUiState(pedState, aroundTrips, onlineUsersCount, selectedTrip, driverSelectedTrip, pedestrianDestination, true);
    }

    /**
     * The first switch sets visibility, the second sets texts and binds holders. Only then are the
     * arguments stored in fragmentState, so code inside the switches still reads the previous
     * selection and state. updateTripsColors then redraws every trip for the new selection.
     */
    void updatePedUiState(@PedState int pedState, int aroundTrips, int onlineUsersCount, Trip selectedTrip, Trip driverSelectedTrip, PedestrianDestination pedestrianDestination, boolean updateColor) {
        Profile profile = UserManager.getProfile();
        switch (pedState) {
            case STATE_LOADING:
                whiteInfoImage.setVisibility(View.GONE);
                topInfoIconImageView.setImageDrawable(ImageHelper.loadVectorDrawable(getContext(), R.drawable.ic_searching_online_users));
                topInfoIconImageView.setVisibility(View.VISIBLE);
                // The orange hint and the top box are shown exclusively, depending on whether hint
                // openings remain.
                orangeBoxContainer.setVisibility(displayCount>0 ? View.VISIBLE: View.GONE);
                topInfoContainer.setVisibility(displayCount>0 ? View.GONE: View.VISIBLE);
                carInfoIconImageView.setVisibility(View.GONE);
                destinationPublishedContainer.setVisibility(View.GONE);
                rotationAnimator.start();
                bottomInfoContainer.setVisibility(View.VISIBLE);
                distanceContainer.setVisibility(View.GONE);
                tripUserViewContainer.setVisibility(View.GONE);
                getHomeActivity().setMenuLock(false);
                drawFavoritesMarkers();
                addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_SEARCH);
                break;
            case STATE_NO_TRIPS_AROUND:
            case STATE_MARKER_SELECTED:
                whiteInfoImage.setVisibility(pedState == STATE_NO_TRIPS_AROUND ? View.GONE : View.VISIBLE);
                topInfoIconImageView.setImageDrawable(ImageHelper.loadVectorDrawable(getContext(), R.drawable.ic_searching_online_users));
                topInfoIconImageView.setVisibility(displayCount>0? View.GONE: View.VISIBLE);
                carInfoIconImageView.setVisibility(View.GONE);
                rotationAnimator.start();
                bottomInfoContainer.setVisibility(View.VISIBLE);
                distanceContainer.setVisibility(View.GONE);
                tripUserViewContainer.setVisibility(View.GONE);
                // With a published destination it shows the destination panel instead of the hint
                // or top box.
                if (fragmentState.hasPublishedDestination()) {
                    orangeBoxContainer.setVisibility(View.GONE);
                    topInfoContainer.setVisibility(View.GONE);
                    destinationPublishedContainer.setVisibility(View.VISIBLE);
                    addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_DESTINATION);
                } else {
                    orangeBoxContainer.setVisibility(displayCount>0 ? View.VISIBLE: View.GONE);
                    topInfoContainer.setVisibility(displayCount>0 ? View.GONE: View.VISIBLE);
                    destinationPublishedContainer.setVisibility(View.GONE);
                    addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_SEARCH);
                }
                getHomeActivity().setMenuLock(false);
                drawFavoritesMarkers();
                break;
            case STATE_DESTINATION_SELECTED:
                whiteInfoImage.setVisibility(View.VISIBLE);
                rotationAnimator.end();
                bottomInfoContainer.setVisibility(View.VISIBLE);
                orangeBoxContainer.setVisibility(View.GONE);
                topInfoContainer.setVisibility(View.GONE);
                distanceContainer.setVisibility(View.GONE);
                tripUserViewContainer.setVisibility(View.GONE);
                destinationPublishedContainer.setVisibility(View.VISIBLE);
                addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_TRIP_ACTIVE);
                drawFavoritesMarkers();
                break;
            case STATE_TRIPS_FOUND:
                whiteInfoImage.setVisibility(View.VISIBLE);
                carInfoIconImageView.setImageDrawable(
                        ImageHelper.loadVectorDrawable(getContext(), R.drawable.ic_car_signal_white));
                topInfoIconImageView.setVisibility(View.GONE);
                carInfoIconImageView.setVisibility(View.VISIBLE);
                orangeBoxContainer.setVisibility(displayCount>0? View.VISIBLE: View.GONE);
                topInfoContainer.setVisibility(displayCount>0? View.GONE: View.VISIBLE);
                rotationAnimator.end();
                bottomInfoContainer.setVisibility(View.VISIBLE);
                distanceContainer.setVisibility(View.GONE);
                tripUserViewContainer.setVisibility(View.GONE);
                destinationPublishedContainer.setVisibility(View.GONE);
                getHomeActivity().setMenuLock(false);
                drawFavoritesMarkers();
                addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_SEARCH);
                break;
            case STATE_TRIP_SELECTED:
                rotationAnimator.end();
                topInfoContainer.setVisibility(View.GONE);
                orangeBoxContainer.setVisibility(View.GONE);
                carInfoIconImageView.setVisibility(View.GONE);
                distanceContainer.setVisibility(View.VISIBLE);
                tripUserViewContainer.setVisibility(View.VISIBLE);
                destinationPublishedContainer.setVisibility(View.GONE);
                getHomeActivity().setMenuLock(false);
                // Only this state removes the home and work pins. Every other non-pending state
                // draws them again.
                removeMarkers(favMarkers);
                addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_DESTINATION);
                break;
            case STATE_PENDING_RESPONSE:
                rotationAnimator.end();
                topInfoContainer.setVisibility(View.GONE);
                orangeBoxContainer.setVisibility(View.GONE);
                carInfoIconImageView.setVisibility(View.GONE);
                distanceContainer.setVisibility(View.VISIBLE);
                tripUserViewContainer.setVisibility(View.VISIBLE);
                destinationPublishedContainer.setVisibility(View.GONE);
                // The menu is locked only while a request is pending.
                getHomeActivity().setMenuLock(true);
                addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_DESTINATION);
                break;
        }

        switch (pedState) {
            case STATE_LOADING:
                bottomInfoTextView.setGravity(Gravity.CENTER);
                bottomInfoTextView.setText(getString(R.string.hi_user, profile.getFirstName()));
                setTopInfoText(getString(fragmentState.isPreSelectedPushNotification() ?
                        R.string.loading_information: R.string.map_loading_please_wait), aroundTrips, pedState);
                break;
            case STATE_NO_TRIPS_AROUND:
                bottomInfoTextView.setGravity(Gravity.CENTER);
                bottomInfoTextView.setText(getString(R.string.hi_user, profile.getFirstName()));
                setTopInfoText(getString(R.string.home_ped_info_around_users_format, onlineUsersCount),
                        aroundTrips, pedState);
                break;
            case STATE_DESTINATION_SELECTED:
                bottomInfoTextView.setGravity(Gravity.START);
                bottomInfoTextView.setText(R.string.keep_app_alive);
                destinationInfoViewHolder.onBindView(pedestrianDestination, UserManager.getProfile());
                break;
            case STATE_TRIPS_FOUND:
                bottomInfoTextView.setGravity(Gravity.START);
                bottomInfoTextView.setText(getResources()
                        .getQuantityText(R.plurals.home_ped_info_around_trips_format_bottom_view,
                                aroundTrips));
                setTopInfoText(getResources().getQuantityString(R.plurals.home_ped_info_around_trips_format,
                        aroundTrips, aroundTrips), aroundTrips, pedState);
                break;
            case STATE_MARKER_SELECTED:
                // Without a fetched driver trip it falls back to the home view.
                if (driverSelectedTrip == null) {
                    showHomeView();
                } else {
                    setTripText(driverSelectedTrip);
                    setTopInfoText(getString(R.string.home_ped_info_around_users_format, onlineUsersCount),
                            aroundTrips, pedState);
                }
                break;
            case STATE_TRIP_SELECTED:
                // The minute timer runs only while the driver is not yet moving, to refresh the
                // remaining minutes.
                if (!selectedTrip.shouldDriverBeMoving()) {
                    startCountdownTimer();
                }
                // This state needs a non-null selectedTrip with a driver.
                updateDistanceToDriver(selectedTrip, selectedTrip.getDriver().getLastKnownLocation());
                if (pedestrianDestination != null)
                    addressBarViewHolder.updateAddress(pedestrianDestination.getAddress());
                else
                    addressBarViewHolder.updateAddress(TextFormatHelper.formatAddress(selectedTrip));
                distanceContainer.setBackgroundResource(R.color.colorPrimary);
                tripUserViewHolder.onBindView(selectedTrip, fragmentState.isDriverProposal(selectedTrip) ? TripUserViewHolder.MODE_DRIVER_REQUESTED : TripUserViewHolder.MODE_REQUEST_TRIP);
                tripUserViewHolder.updateState(isPushNotificationPreselected(selectedTrip) ? TripUserViewHolder.STATE_PRESELECTED_TRIP : TripUserViewHolder.STATE_NORMAL);
                if (isPushNotificationPreselected(selectedTrip)) {
                    zoomToPreSelectedTrip();
                }
                break;
            case STATE_PENDING_RESPONSE:
                updateDistanceToDriver(selectedTrip, selectedTrip.getDriver().getLastKnownLocation());
                if (pedestrianDestination != null)
                    addressBarViewHolder.updateAddress(pedestrianDestination.getAddress());
                else
                    addressBarViewHolder.updateAddress(TextFormatHelper.formatAddress(selectedTrip));
                tripUserViewHolder.onBindView(selectedTrip, fragmentState.isDriverProposal(selectedTrip) ? TripUserViewHolder.MODE_DRIVER_REQUESTED : TripUserViewHolder.MODE_REQUEST_TRIP);
                // Needs fragmentState.tripRequest to be set. onTripRequestUpdate and
                // onJoinRequestCompleted store it before entering this state.
                switch (fragmentState.tripRequest.getState()) {
                    case TripRequest.STATE_REQUESTED:
                        distanceContainer.setBackgroundResource(R.color.colorPrimary);
                        tripUserViewHolder.updateState(TripUserViewHolder.STATE_REQUEST_PENDING);
                        break;
                    case TripRequest.STATE_ACCEPTED:
                        distanceContainer.setBackgroundResource(R.color.colorHueGreen);
                        tripUserViewHolder.updateState(TripUserViewHolder.STATE_REQUEST_APPROVED);
                        // On acceptance it frames the route start and the pedestrian pin, so the
                        // pin must exist.
                        zoomToPoints(selectedTrip.getRoutePoints().get(0), currentLocationMarker.getPosition());
                        break;
                    case TripRequest.STATE_REJECTED:
                    case TripRequest.STATE_CANCELED:
                        distanceContainer.setBackgroundResource(R.color.colorRed);
                        tripUserViewHolder.updateState(TripUserViewHolder.STATE_REQUEST_REJECTED);
                        break;
                }
                updateDistanceText(selectedTrip);
                break;
        }

        // Any state without a selected trip stops the countdown.
        if (selectedTrip == null) {
            stopCountDownTimer();
        }

        fragmentState.selectedTrip = selectedTrip;
        fragmentState.selectedDriverTrip = driverSelectedTrip;
        fragmentState.aroundTripsCount = aroundTrips;
        fragmentState.onlineUsersCount = onlineUsersCount;
        fragmentState.pedState = pedState;

        updateTripsColors(updateColor);
    }

    /**
     * Example: points 250 units apart are framed between the panels, while points 150 apart are
     * centred at maximum zoom.
     */
    private void zoomToPoints(LatLng p1, LatLng p2) {
        if (MapsUtils.distanceBetween(p1, p2) > 200) {
            zoomToTrip(mapView, distanceContainer, tripUserViewContainer, Arrays.asList(p1, p2));
        } else {
            LatLng location = MapsUtils.centerOf(p1, p2);
            mapView.zoomToLocation(location, ConstHelper.MAX_ZOOM_LEVEL, 0);
        }
    }

    /**
     * Compares the preselected trip id with the trip id. It is false when either side is missing.
     */
    private boolean isPreSelectedTrip(Trip trip) {
        if (trip == null || fragmentState.preselectedTripData == null) {
            return false;
        }
        return TextUtils.equals(fragmentState.getTripId(), trip.getId());
    }

    /**
     * A preselected trip counts as coming from a push notification only when the preselection
     * carries a driver id.
     */
    private boolean isPushNotificationPreselected(Trip trip) {
        return isPreSelectedTrip(trip) && fragmentState.preselectedTripData.getDriverId() != null;
    }

    /**
     * Redraws every trip so the colours, widths and SOI pins match the selection just stored.
     * Arrays.asList gives a fixed-size list, so equality removal is off. With the flag, it also
     * chooses between clearing and refreshing the nearby-user markers.
     */
    private void updateTripsColors(boolean showSelectedTripSoi) {
        Trip[] trips = new Trip[tripMap.size()];
        tripMap.keySet().toArray(trips);
        updateTripsList(Arrays.asList(trips), false);

        if (!showSelectedTripSoi) {
            return;
        }

        if (fragmentState.hasVisibleTrips() && !tripMap.containsKey(fragmentState.selectedDriverTrip)) {
            clearSurroundingUserMarkers(mapView);
        } else {
            updateSurroundingUsersMarkers(mapView, fragmentState.surroundingUsers, currentMarkerListener, getTripDriver(fragmentState.selectedDriverTrip));
        }
    }

    @UiThread
    void setTopInfoText(String textString, int aroundTrips, @PedState int pedState, @TopInfoState int topInfoState, int onlineCount) {
        if (!isVisible()) {
            return;
        }
        if (topInfoState == TOP_BOX_STATE_DEFAULT) {
            topInfoTextView.setText(textString);
        } else if (topInfoState == TOP_BOX_STATE_OUIHOPERS_CONNECTED) {
            topInfoTextView.setText(getString(R.string.ouihopers_connected, "" + onlineCount));
        } else if (topInfoState == TOP_BOX_STATE_NOTIFY_COMMUNITY) {
            topInfoTextView.setText(R.string.looking_for_drivers);
        }
    }

    /**
     * Uses the current top-box state and the API count. While the state is not DEFAULT, the text
     * passed in is not shown.
     */
    private void setTopInfoText(String textString, int aroundTrips, @PedState int pedState) {
        setTopInfoText(textString, aroundTrips, pedState, this.topInfoState, fragmentState.allActiveTripsCount);
    }

    /**
     *  Display # of Dralavik users
     */
    private void setTopInfoTextOuiHopersConnected(int onlineCount) {
        // Left out during a push preselection, so the top box keeps its preselection text.
        if (fragmentState.isPreSelectedPushNotification()) {
            return;
        }
        setTopInfoState(TOP_BOX_STATE_OUIHOPERS_CONNECTED);
        setTopInfoText(null, 0, STATE_LOADING, TOP_BOX_STATE_OUIHOPERS_CONNECTED, onlineCount);
    }

    /**
     * Display looking for ouihopers around you
     */
    private void setTopInfoTextCommunity() {
        setTopInfoState(TOP_BOX_STATE_NOTIFY_COMMUNITY);
        setTopInfoText(null, 0, STATE_LOADING, TOP_BOX_STATE_NOTIFY_COMMUNITY, 0);
    }

    /**
     * During a push preselection the distance text is refreshed only while a request is pending.
     */
    private void updateDistanceToDriver(Trip trip, LatLng driverLoc) {
        if (isPushNotificationPreselected(trip)
                && STATE_PENDING_RESPONSE != fragmentState.pedState) {
            return;
        }
        updateDistanceText(trip);
    }

    /**
     * Chooses the text by case: a proposal without a request or with one, then, outside push
     * preselection, moving driver distance or departure distance with remaining minutes, and, for
     * a push, an offer message or minutes until the car moves.
     */
    @UiThread
    void updateDistanceText(Trip trip) {
        if (!isVisible() || trip == null) {
            return;
        }
        if (fragmentState.isDriverProposal(trip) && !fragmentState.hasTripRequest()) {
            String distance = formatDistanceText(trip, trip.getDriverLocation());
            distanceTextView.setText(getString(R.string.proposal_driver_at_format, distance));
        } else if (fragmentState.isDriverProposal(trip) && fragmentState.hasTripRequest()) {
            String distance = formatDistanceText(trip, trip.getDriverLocation());
            String time = TextFormatHelper.formatTimeInHoursMinutes(fragmentState.destination);
            distanceTextView.setText(getString(R.string.proposal_acceptance_at_driver_distance, time, distance));
        } else if (fragmentState.isDriverProposal(trip) && fragmentState.hasTripRequest()) {
            String distance = formatDistanceText(trip, trip.getDriverLocation());
            distanceTextView.setText(getString(R.string.proposal_driver_at_format, distance));
        } else if (!fragmentState.isPreSelectedPushNotification() && trip.shouldDriverBeMoving()) {
            String distance = formatDistanceText(trip, trip.getDriverLocation());
            distanceTextView.setText(getString(R.string.driver_at_format, distance));
        } else if (!fragmentState.isPreSelectedPushNotification() && !trip.shouldDriverBeMoving()) {
           String distance = formatDistanceText(trip, trip.getDriverLocation());
            distanceTextView.setText(
                    getString(R.string.car_departure_at, distance,
                            "" + TripManager
                            .calculateRemainingMinutes(trip.getCreatedOn(),
                                    trip.getActiveAfter())));
        } else if (fragmentState.isPreSelectedPushNotification()
                && trip.shouldDriverBeMoving()) {
            distanceTextView.setText(R.string.driver_offering_ride);
        } else if (fragmentState.isPreSelectedPushNotification()
                && !trip.shouldDriverBeMoving()) {
            int remainderMinutes
                    = TripManager.calculateRemainingMinutes(trip.getCreatedOn(),
                    trip.getActiveAfter());
            distanceTextView.setText(getString(R.string.car_will_move_in, remainderMinutes));
        }
    }

    /**
     * Gives "..." until both the driver's and the pedestrian's positions are known. Otherwise it
     * formats the distance between them along the trip's route.
     */
    private String formatDistanceText(Trip trip, LatLng driverLoc) {
        LatLng pedestrianLoc = lastKnownLoc;
        if (driverLoc == null || pedestrianLoc == null) {
            return "...";
        }
        return TextFormatHelper.formatDistanceInMeters(GeoRouteCalculator.getDistanceBetween2PointsOnRoute(driverLoc,
                pedestrianLoc, trip.getRoutePoints(), false));
    }

    /**
     * Starts once. While a future exists, later calls return, and the first run comes one minute
     * after the start.
     */
    private void startCountdownTimer() {
        if (schedulerFuture != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        schedulerFuture = scheduler.scheduleAtFixedRate(updateUiRunnable, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * Cancels with interruption and shuts the executor down. Both fields are set to null so
     * startCountdownTimer can start again.
     */
    public void stopCountDownTimer() {
        if (schedulerFuture != null) {
            schedulerFuture.cancel(true);
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        schedulerFuture = null;
        scheduler = null;
    }

    /**
     * Frames the driver, the pedestrian and every SOI pin between the distance panel and the
     * trip-user panel.
     */
    private void zoomToSoisLocation(LatLng driverLocation, LatLng pedestrianLoc, ArrayList<Marker> soisMarkers) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(driverLocation);
        latLngs.add(pedestrianLoc);

        for (Marker marker : soisMarkers) {
            latLngs.add(marker.getPosition());
        }
        zoomToTrip(mapView, distanceContainer, tripUserViewContainer, latLngs);
    }

    /**
     * The title is the pedestrian's home or work label when the point equals one of them, else the
     * point's address. The point is kept as the marker tag.
     */
    private Marker drawSoiMarker(Address pedHome, Address pedWork, Address point) {
        Marker soiMarker = mapView.addMarker(this, point.getLatLng(), false,
                false, 0, BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_soi), null);
        String title = point.equals(pedHome) ? getString(R.string.your_home) :
                (point.equals(pedWork) ? getString(R.string.your_work) : point.getAddress());
        soiMarker.setTitle(title);
        soiMarker.setTag(point);
        return soiMarker;
    }

    /**
     * The selected trip, the driver trip, a zoomed trip or a dimmed colour gets its whole route as
     * one solid line. Otherwise the route is split by the search circle, with the part outside
     * solid and the part inside dimmed, which needs currentCircle to exist. The route must have at
     * least one point for the driver pin.
     */
    private MapTrip drawTrip(Trip trip, int color, boolean zoomTo, boolean selected) {
        MapTrip mapTrip = new MapTrip();
        mapTrip.color = color;
        // The fetched driver trip is drawn with a thicker line than the others.
        int itineraryLineWidth = trip.equals(fragmentState.selectedDriverTrip) ? getResources().getDimensionPixelSize(R.dimen.d0_half) :
                getResources().getDimensionPixelSize(R.dimen.d0_seventh);

        int destinationDrawable = R.drawable.destination_flag;
        if (trip.equals(fragmentState.selectedTrip) || trip.equals(fragmentState.selectedDriverTrip)
                || zoomTo || ColorFactoryUtils.isDimmedColor(color)) {
            mapTrip.itineraryLineSolid = mapView.addPolyline(this, trip.getRoutePoints(), itineraryLineWidth,
                    mapTrip.color, true, currentMarkerListener);
            destinationDrawable = ColorFactoryUtils.isDimmedColor(color) ? R.drawable.destination_flag_semi_transparent
                    : R.drawable.destination_flag;
        } else {
            MapCircle.SplitLine splitLine = currentCircle.getIntersection(trip.getRoutePoints());
            if (!ListUtils.isEmpty(splitLine.postIntersection)) {
                mapTrip.itineraryLineSolid = mapView.addPolyline(this,
                        splitLine.postIntersection, itineraryLineWidth, mapTrip.color, true, currentMarkerListener);
            }
            if (!ListUtils.isEmpty(splitLine.preIntersection)) {
                mapTrip.itineraryLineTransparent = mapView.addPolyline(this,
                        splitLine.preIntersection, itineraryLineWidth, ColorFactoryUtils.getDimmedColor(mapTrip.color, DIMMED_TRIPS_ALPHA), true, currentMarkerListener);
            }
        }
        mapTrip.originalItineraryLinePoints = trip.getRoutePoints();

        // Driver marker
        LatLng firstDriverLocation = trip.getRoutePoints().get(0);
        LatLng destination = ListUtils.lastElementOf(trip.getRoutePoints());

        Bitmap bitmap = TintImageHelper.tintDrawable(getContext(),
                R.drawable.ic_pin_driver_blue, mapTrip.color, Color.WHITE, 150, true);

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        // Anchored at the bottom centre, so the pin's tip sits on the route's first point.
        mapTrip.driverMarker = mapView.addMarker(this, firstDriverLocation, false, false,
                0, descriptor, currentMarkerListener, 0.5f, 1.0f);

        // Left out when the trip matches the published destination, whose own flag is already
        // drawn.
        if (!fragmentState.hasPublishedDestination() || !Utils.equals(fragmentState.destination, trip, false)) {
            mapTrip.destinationMarker = mapView.addMarker(this, destination, false, false,
                    0, BitmapDescriptorFactory.fromResource(destinationDrawable),
                    currentMarkerListener, 0.5f, 1.0f, false, null);
        }

        // A selected trip gets SOI pins named by each SOI and a driver info window listing its SOI
        // points.
        if (selected) {
            Profile profile = UserManager.getProfile();
            if (trip.getIntersectionSois().size() > 0) {
                Marker soiMarker;
                for (SOI soi : trip.getIntersectionSois()) {
                    soiMarker = drawSoiMarker(profile.getHomeAddress(), profile.getWorkAddress(), soi.getSoiAddress());
                    soiMarker.setTitle(soi.getSoiName());
                    mapTrip.soisMarkers.add(soiMarker);
                }
            }
            mapTrip.driverMarker.setTitle(TextFormatHelper.formatUserDisplayName(trip.getDriver()).toString());
            mapTrip.driverMarker.setSnippet(TextFormatHelper.formatSoiPointsToString(trip, profile, getActivity()));
            mapTrip.driverMarker.showInfoWindow();
        }
        mapTrip.trip = trip;

        if (fragmentState.surroundingUsers != null) {
            // Drops the matching entry from the nearby users, so a drawn trip's driver is not
            // shown twice. It relies on equals between users and trips.
            fragmentState.surroundingUsers.remove(trip);
        }

        return mapTrip;
    }

    /**
     * Joining needs high-accuracy location, and without it the method only asks for it. The
     * operation has no id; its response arrives in onJoinRequestCompleted.
     */
    @Override
    public void onJoinTripClicked(Trip trip, @TripUserViewHolder.TripMode int tripMode) {
        if (!CTLocationManager.isHighAccuracyAvailable(getContext())) {
            requestLocationPermission(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            showLoadingFragment();
            new JoinTripRequestOperation(null, getContext(), trip).executeAsync();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinRequestCompleted(JoinTripRequestOperation.OperationResponse response) {
        hideLoadingFragment();
        if (response.isSuccess()) {
            fragmentState.tripRequest = response.getTripRequest();
            // Passes null as destination and driver trip, so the pending view shows the trip's own
            // formatted address.
            updatePedUiState(STATE_PENDING_RESPONSE, fragmentState.aroundTripsCount, fragmentState.allActiveTripsCount, fragmentState.selectedTrip, null, null);
            fragmentContainer.onPedStateUpdated(HomeActivity.STATE_PED_REQUEST);
        } else {
            showSingleButtonError(getBaseActivity().getErrorMessage(response.getServerError(), response.isNetworkError()));
        }
    }

    private void showSingleButtonError(String message) {
        new SingleButtonDialog.Builder(getContext())
                .setImage(R.drawable.ic_field_invalid_x_red)
                .setButtonBackground(R.drawable.bkg_rect_radius_red_64)
                .setMessage(message)
                .show();
    }

    @Override
    public void onCancelTripRequestClicked(Trip trip, @TripUserViewHolder.TripMode int tripMode) {
        // Cancels the stored request, not the trip.
        sendCancelRequest(trip, UpdateTripRequestOperation.OPERATION_CANCEL);
    }

    private void sendCancelRequest(Trip trip, int task) {
        showLoadingFragment();
        new UpdateTripRequestOperation(getUniqueId(), getContext(), fragmentState.tripRequest, task).executeAsync();
    }

    /**
     * Posts the follow-up runnable only for the two timed states: 10 seconds for the community
     * message and 5 seconds for the connected count.
     */
    private void setTopInfoState(@TopInfoState int topInfoState) {
        this.topInfoState = topInfoState;
        if (this.topInfoState == TOP_BOX_STATE_NOTIFY_COMMUNITY || this.topInfoState == TOP_BOX_STATE_OUIHOPERS_CONNECTED) {
            handler.postDelayed(updateTopMessageBoxRunnable,
                    this.topInfoState == TOP_BOX_STATE_NOTIFY_COMMUNITY ? 10000L : 5000L);
        }
    }

    @Override
    public void onJoinedDriverClicked(Trip trip, @TripUserViewHolder.TripMode int tripMode) {
        showLoadingFragment();
        // Sends the boarded update with the last fix, which is null before any location arrives.
        new UpdateTripRequestOperation(getUniqueId(), getContext(), fragmentState.tripRequest, lastKnownLoc, UpdateTripRequestOperation.OPERATION_BOARDED).executeAsync();
    }

    /**
     * Responses from other screens are ignored by comparing operation ids. A cancel returns to the
     * home view. Boarding clears the destination and hands the selected trip and request to the
     * host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinRequestCompleted(UpdateTripRequestOperation.OperationResponse response) {
        if (!getUniqueId().equals(response.getOperationId())) {
            return;
        }
        hideLoadingFragment();
        if (response.isSuccess()) {
            if (response.getTask() == UpdateTripRequestOperation.OPERATION_CANCEL) {
               hideRequestBox();
            } else if (response.getTask() == UpdateTripRequestOperation.OPERATION_BOARDED) {
                if (fragmentState.destination != null) {
                    onDestinationCanceled(fragmentState.destination, false);
                }
                fragmentContainer.onPedStateUpdated(HomeActivity.STATE_PED_TRIP);
                fragmentContainer.onPedBoardedToDriverCar(fragmentState.selectedTrip, fragmentState.tripRequest);
            }
        } else {
            handleOperationError(response);
        }
    }

    @Override
    public void onCloseInfoClicked(Trip trip, @TripUserViewHolder.TripMode int tripMode) {
        hideRequestBox();
    }

    /**
     * showHomeView runs while the request is still stored. The request is cleared only after the
     * host has been told the new state.
     */
    private void hideRequestBox() {
        showHomeView();
        fragmentContainer.onPedStateUpdated(fragmentState.destination != null ? HomeActivity.STATE_PED_DESTINATION : HomeActivity.STATE_PED_NORMAL);
        fragmentState.tripRequest = null;
    }

    @Override
    public void onCallDriver(Trip trip, @TripUserViewHolder.TripMode int tripMode) {
        if (!TextUtils.isEmpty(trip.getDriver().getMobileNumber())) {
           callUser(trip.getDriver().getMobileNumber());
        } else {
            Toast.makeText(getContext(), "Driver didn't provide mobile number", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The API count is stored as allActiveTripsCount, which every caller later passes to
     * updatePedUiState as onlineUsersCount. Any failure is only tracked.
     */
    @Background
    void fetchOnlineUsersCount() {
        try {
            fragmentState.allActiveTripsCount = ApiManager.getInstance().getActiveTripCount();
            setTopInfoTextOuiHopersConnected(fragmentState.allActiveTripsCount);
        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
        }
    }

    /**
     * Must be implemented by the host. It supplies the shared MapView in onActivityCreated and
     * receives state changes and the boarding hand-off.
     */
    public static interface FragmentContainer extends LocationAwareFragment.FragmentContainer,
            AddressBarViewHolder.HolderContainer {

        void onLocSourceChanged(@Nullable LatLng address);

        void onPedBoardedToDriverCar(Trip trip, TripRequest tripRequest);

        MapView getMapView();

        void onPedPassClicked();

        void onPedStateUpdated(int pedState);
    }

    @interface TopInfoState {}
}
