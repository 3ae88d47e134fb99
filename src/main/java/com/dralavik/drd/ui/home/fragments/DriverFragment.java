/*
 * Runs the driver's home map screen, which shows nearby users as markers and starts a driver trip
 * from a tapped map point, a chosen address or a selected pedestrian's destination. Location and
 * surrounding-user updates arrive as EventBus events, are kept in a FragmentState that is saved
 * with the instance, and redraw the markers only while the screen is in its default state. Tapping
 * a marker, an automatic selection or a push notification leads to background fetches of the
 * pedestrian destination or member profile, whose UI-thread callbacks switch the screen into one
 * of two proposition states. Every trip start goes through startTrip, which checks location
 * services, accuracy, car and origin before running a StartTripOperation whose response event
 * hands the trip to the host container. The map view is taken from the container in
 * onActivityCreated, the fragment registers on the event bus there, and it unregisters in
 * onDestroyView before the views are unbound.
 */
package com.dralavik.drd.ui.home.fragments;

import lombok.SneakyThrows;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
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
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.controller.legacy.ScheduleNotificationManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.operation.GetAllGpsPointsOperation;
import com.dralavik.drd.controller.operation.GetWalletOperation;
import com.dralavik.drd.controller.operation.StartTripOperation;
import com.dralavik.drd.controller.tracking.MixPanelTrackingManger;
import com.dralavik.drd.events.BusLinesReadyEvent;
import com.dralavik.drd.events.LocationUpdateEvent;
import com.dralavik.drd.events.RulesStateChangedEvent;
import com.dralavik.drd.events.StartTripEvent;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Car;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.User;
import com.dralavik.drd.model.WalletObject;
import com.dralavik.drd.model.earning.GeneralEarningRule;
import com.dralavik.drd.model.earning.SpecificEarningRule;
import com.dralavik.drd.ui.cash_out.CashOutActivity;
import com.dralavik.drd.ui.helper.AnimationHelper;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.DialogHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.home.dialogs.SingleButtonDialog;
import com.dralavik.drd.ui.home.model.AllTripsCount;
import com.dralavik.drd.ui.home.viewholders.AddressBarViewHolder;
import com.dralavik.drd.ui.home.viewholders.TripProposeViewHolder;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.MapsUtils;
import com.dralavik.drd.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment
public class DriverFragment extends LocationAwareFragment<DriverFragment.FragmentContainer> implements
        AddressSelectorFragment.FragmentContainer, TripProposeViewHolder.HolderContainer {

    /**
     * Argument keys for the two newInstance factories; onCreate reads both, and the one that was
     * not supplied comes back null.
     */
    private static final String KEY_ACTION = "KEY_ACTION";
    private static final String KEY_TRIP_DATA = "KEY_TRIP_DATA";

    /**
     * Push categories returned by FragmentState.getPushType, computed from the type of the pending
     * tripToCreateData.
     */
    private static final int PUSH_NONE = 0;
    private static final int PUSH_PEDESTRIAN_DESTINATION = 1;
    private static final int PUSH_MEMBER_ACTION = 2;

    /**
     * Screen states handled by setScreenState: the default map with balances, a proposal coming
     * from a network push, and a proposition for a tapped or auto-selected pedestrian destination.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_TRIP_PROPOSE_NETWORK = 1;
    private static final int STATE_TRIP_PROPOSITION = 2;

    /**
     * Starting value of the stored counter that decides how many more times the orange destination
     * info box is shown before the blue online-users header takes its place.
     */
    private static final int MAX_DISPLAY_COUNT_FOR_DEST_INFO = 3;
    private TripProposeViewHolder tripProposeViewHolder;
    /**
     * Current screen state, written at the end of setScreenState; marker clicks and GPS updates
     * read it to decide whether to redraw or reselect.
     */
    int state;
    /**
     * Zoom level used for every single-point zoomToLocation call in this screen.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 12.16F;

    @BindView(R.id.layoutUserBalance)
    View layoutUserBalance;
    @BindView(R.id.layoutPedestrianRequest)
    View layoutPedestrianRequest;
    @BindView(R.id.f_driver_layout_top_info_container)
    View onlineUsersContainer;
    @BindView(R.id.l_orange_info_box_container)
    View destInfoContainer;
    @BindView(R.id.f_driver_text_top_info_message)
    TextView onlineUsersTextView;
    @BindView(R.id.f_driver_image_top_info_icon)
    View onlineUsersIconView;

    @BindView(R.id.f_driver_text_balanace)
    TextView hopzBalanceTextView;
    @BindView(R.id.f_driver_text_lottery)
    TextView lotteryBalanceTextView;

    @BindView(R.id.f_driver_layout_lottery_container)
    View lotteryContainerView;
    @BindView(R.id.f_driver_layout_offers)
    ImageView offersImageView;

    /**
     * drawBusLines only draws while this list is empty, so it acts as the "not drawn yet" check.
     */
    List<Marker> busLinesMarkers = new ArrayList<>();

    private MapView mapView;
    private Marker pedestrianPin;
    private Marker currentLocationMarker;
    /**
     * The flag on a pedestrian's destination and the dashed line from the pedestrian to it are
     * always replaced or removed together by updateDestinationMapObjects and
     * removeDestinationMapObjects.
     */
    Marker destinationFlagMarker;
    Polyline destinationPolyline;
    private AddressBarViewHolder addressBarViewHolder;
    private Unbinder unbinder;
    private ObjectAnimator rotationAnimator;
    private EarningRulesManager earningRulesManager;

    /**
     * Trip parameters held while a high-accuracy location request is pending; onAcceptListening
     * replays them once and onRejectListening drops them.
     */
    StartingTripData startingTripData;

    /**
     * Last trip count received from the server and when it was shown, so the header can show that
     * number again instead of the "searching" text.
     */
    private AllTripsCount tripsCount = new AllTripsCount();

    /**
     * Saved and restored as instance state, but only the fields written in writeToParcel survive;
     * the pending push, the selected user and the selected destination are lost on recreation.
     */
    @InstanceState
    FragmentState fragmentState;

    /**
     * Owner passed to the parent's marker drawing; it turns taps on surrounding-user markers into
     * destination fetches and draws bus lines once the map is ready.
     */
    private final SimpleMapObjectOwner currentMarkerListener = new SimpleMapObjectOwner() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // surroundingMarkers maps only surrounding-user markers, so taps on the location
            // marker, the pedestrian pin or the destination flag get null here and are not
            // handled.
            SurroundingUser surroundingUser = surroundingMarkers.get(marker);

            if (surroundingUser != null) {
                // A tap on the user already shown in proposition state is ignored, so the
                // destination is not fetched again; a tap on any other user, or on the same user
                // outside that state, starts a fetch.
                if (!surroundingUser.equals(fragmentState.infoWindowUser) || state != STATE_TRIP_PROPOSITION) {
                    onSurroundingUserMarkerClicked(marker, surroundingUser);
                }

                // Any surrounding-user marker reports the click as handled, even when no fetch or
                // info window follows.
                return true;
            }

            return false;
        }

        @Override
        public void onInfoWindowClicked(Marker marker) {
            // A tap on an info window behaves exactly like a tap on its marker.
            onMarkerClick(marker);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            super.onMapReady(googleMap);

            // Bus lines need a ready map, so this is one of the two points (with onStart) that try
            // drawing them; whichever runs with the map ready and the line list loaded does the
            // drawing.
            drawBusLines();
        }
    };

    /**
     * Shows the offers icon unconditionally; it is called on start and whenever bus lines or
     * earning rules change.
     */
    private void setOffersVisibility() {
        offersImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Draws bus-line markers only when none are drawn yet, the earning rules manager already holds
     * lines and the map is ready; any missing condition makes this a no-op until the next call.
     */
    private void drawBusLines() {
        if (ListUtils.isEmpty(busLinesMarkers) && !ListUtils.isEmpty(earningRulesManager.getBusLineList()) && mapView.isMapReady()) {
            busLinesMapDrawer.drawBusLinesMarkers(earningRulesManager.getBusLineList());
        }
    }

    /**
     * Factory for a launch from a push notification; onCreate stores the push and, for a member
     * action, fetches the sender's profile.
     */
    public static BaseFragment newInstance(PushNotification tripData) {
        return DriverFragment_.builder()
                .arg(KEY_TRIP_DATA, tripData)
                .build();
    }

    /**
     * Factory for a launch with an action string; executeAction recognises only
     * ACTION_OPEN_ADDRESS_SELECTOR and ignores anything else.
     */
    public static BaseFragment newInstance(String action) {
        return DriverFragment_.builder()
                .arg(KEY_ACTION, action)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty state is created only when none exists yet, so restored values are kept.
        if (fragmentState == null) {
            fragmentState = new FragmentState();
        }

        earningRulesManager = EarningRulesManager.getInstance();

        if (getArguments() != null) {
            // For a launch made with an action this is null, which makes getPushType return
            // PUSH_NONE.
            fragmentState.tripToCreateData = getArguments().getParcelable(KEY_TRIP_DATA);

            // A member-action push fetches the sender's profile right away without a matching
            // surrounding user; pedestrian-destination pushes wait for the next GPS update to be
            // auto-selected.
            if (fragmentState.getPushType() == PUSH_MEMBER_ACTION) {
                getUserProfile(fragmentState.tripToCreateData, null, false);
            }

            String action = getArguments().getString(KEY_ACTION);

            if (action != null) {
                executeAction(action);
            }
        }

        TrackersManager.onDriverScreenOpened();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_home_driver, container, false);
        unbinder = ButterKnife.bind(this, parent);
        // The address bar is built here but switched to search mode only in onActivityCreated.
        addressBarViewHolder = new AddressBarViewHolder(parent.findViewById(R.id.f_driver_layout_address_bar), getChildFragmentManager(), fragmentContainer, Profile.MODE_DRIVER);
        tripProposeViewHolder = new TripProposeViewHolder(parent, this);

        return parent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Spins the online-users icon; it is started each time the blue header is shown and
        // cancelled in onDestroyView.
        rotationAnimator = AnimationHelper.createRotateAnimation(onlineUsersIconView);
        Profile profile = UserManager.getProfile();
        //lottery is available only in France
        lotteryContainerView.setVisibility((profile.isCountryFrance() && ConfigurationManager.isLotteryAvailable()) ? View.VISIBLE : View.GONE);

        // The default state calls showDefaultHeader without decrementing, so building the view
        // alone does not use up one of the orange-box showings.
        setScreenState(STATE_DEFAULT);

        MixPanelTrackingManger.getInstance().showNotificationIfAvailable(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The active trip count is fetched in the background and shown through setTopInfoText(int)
        // on the UI thread.
        fetchOnlineUsersCount();
        drawBusLines();
        // A profile country of "CA" gets the dollar icon, every other country the euro icon.
        offersImageView.setImageResource("CA".equals(UserManager.getProfile().getCountry()) ? R.drawable.dollars : R.drawable.euros);
        setOffersVisibility();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_SEARCH);

        // The map view belongs to the host and must be taken before any marker work below or in
        // the event handlers.
        mapView = fragmentContainer.getMapView();
        createLinesDrawer(mapView);
        // Decrements the orange-box counter once per activity creation; with the default of 3 the
        // box appears on three openings (3→2, 2→1, 1→0) and from the fourth on the blue header
        // appears instead.
        showDefaultHeader(true);

        // The last known location is read from the location manager only when nothing was restored
        // and permission is granted; otherwise it stays null until a location event.
        if (fragmentState.lastKnowLoc == null && isLocationPermissionGranted()) {
            fragmentState.lastKnowLoc = CTLocationManager.getInstance(getContext()).getLastKnownLocation();
        }

        // Markers are cleared and redrawn from the saved user list so a recreated screen shows
        // nearby users before the next GPS update.
        clearSurroundingUserMarkers(mapView);

        updateSurroundingUsersMarkers(mapView, fragmentState.surroundingUsers);
        updateCurrentLocationMarker(fragmentState.lastKnowLoc);

        // A map tap first cancels an open selection; only when nothing is selected does it
        // reverse-geocode the tapped point and offer a trip there.
        mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (fragmentState.infoWindowUser != null) {
                    fragmentState.infoWindowUser = null;
                    onCancelPropositionClicked();
                } else {
                    startTripFromMapLocation(latLng);
                }
            }
        });

        // Registration happens after mapView is set so that event handlers which touch the map
        // never run before it exists; onDestroyView undoes it.
        EventBus.getDefault().register(this);
    }

    private void executeAction(final String action) {
        // The selector is opened after a one-second delay, and only if the fragment is still
        // visible by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) return;
                if ("ACTION_OPEN_ADDRESS_SELECTOR".equals(action)) {
                    addressBarViewHolder.showAddressSelectorLayout(lotteryContainerView);
                }
            }
        }, 1000);
    }

    /**
     * Chooses between the orange info box and the blue header from a stored counter; when
     * decrementCount is true each showing of the orange box lowers the counter by one until it
     * reaches zero.
     */
    private void showDefaultHeader(boolean decrementCount) {
        int displayCount = PreferencesManager.getInt(getContext(), "KEY_DRIVER_HOME_DEST_INFO_DISPLAY_COUNT", MAX_DISPLAY_COUNT_FOR_DEST_INFO);
        if (displayCount > 0) {
            setBlueHeaderVisibility(false);

            int newDisplayCount = decrementCount ? displayCount - 1 : displayCount;
            PreferencesManager.setInt(getContext(), "KEY_DRIVER_HOME_DEST_INFO_DISPLAY_COUNT", newDisplayCount);
        } else {
            setBlueHeaderVisibility(true);
            updateOnlineUsersCount();
        }
    }

    /**
     * Switches the visible panels for a state: non-default states hide both info boxes, then the
     * proposition states show the pedestrian request panel and the blue header with a "looking for
     * a ride" text, while the default state shows the balances, refreshes the count and removes
     * the pedestrian pin.
     */
    private void setScreenState(int state) {
        if (state == STATE_DEFAULT) {
            showDefaultHeader(false);
        } else {
            destInfoContainer.setVisibility(View.GONE);
            onlineUsersContainer.setVisibility(View.GONE);
        }

        switch (state) {
            case STATE_DEFAULT:
                layoutUserBalance.setVisibility(View.VISIBLE);
                layoutPedestrianRequest.setVisibility(View.GONE);
                break;

            case STATE_TRIP_PROPOSE_NETWORK:
                layoutUserBalance.setVisibility(View.GONE);
                layoutPedestrianRequest.setVisibility(View.VISIBLE);
                setBlueHeaderVisibility(true);
                setTopInfoText(getString(R.string.ped_looking_for_ride_net));
                break;

            case STATE_TRIP_PROPOSITION:
                layoutUserBalance.setVisibility(View.GONE);
                layoutPedestrianRequest.setVisibility(View.VISIBLE);
                setBlueHeaderVisibility(true);
                setTopInfoText(getString(R.string.ped_lookingfor_ride));
                break;
        }

        if (state == STATE_DEFAULT) {
            updateOnlineUsersCount();

            if (pedestrianPin != null) {
                mapView.removeMarker(pedestrianPin);
            }

            this.pedestrianPin = null;
        }

        this.state = state;
    }

    /**
     * The blue header and the orange box are mutually exclusive; showing the header also restarts
     * the icon rotation.
     */
    private void setBlueHeaderVisibility(boolean visibility) {
        onlineUsersContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
        destInfoContainer.setVisibility(visibility ? View.GONE : View.VISIBLE);

        if (visibility) {
            rotationAnimator.start();
        }
    }

    /**
     * This overload never auto-selects; it is used on restore and after a cancelled proposition,
     * while GPS updates use the auto-selecting variant.
     */
    protected void updateSurroundingUsersMarkers(@NonNull MapView mapView, @Nullable List<SurroundingUser> surroundingUsers) {
        updateSurroundingUsersMarkers(mapView, surroundingUsers, false);
    }

    protected void updateSurroundingUsersMarkers(@NonNull MapView mapView, @Nullable List<SurroundingUser> surroundingUsers, boolean autoSelectUser) {
        super.updateSurroundingUsersMarkers(mapView, surroundingUsers, currentMarkerListener, true, true);
        // When a member push is pending, the sender is looked up among the new users and the
        // profile fetch is retried with the result.
        getUserIfAvailable(surroundingUsers, fragmentState.tripToCreateData);

        // Markers were just recreated, so the selected user's new marker is looked up again to
        // re-show its info window and, depending on state, its destination.
        if (fragmentState.infoWindowUser != null) {
            Marker marker = getMarkerByUser(fragmentState.infoWindowUser);
            SurroundingUser surroundingUser = surroundingMarkers.get(marker);

            if (marker != null) {
                marker.showInfoWindow();

                // In proposition state the flag and line are redrawn for the new marker; in the
                // default state a user who has a destination gets the short info window with a
                // "see" suffix.
                if (fragmentState.selectedPedestrianDestination != null && state == STATE_TRIP_PROPOSITION) {
                    updateDestinationMapObjects(marker, fragmentState.selectedPedestrianDestination, fragmentState.infoWindowUser);
                } else if (fragmentState.selectedPedestrianDestination != null &&
                        !TextUtils.isEmpty(surroundingUser.getDestinationId()) && state == STATE_DEFAULT) {
                    showDestinationInfoWindow(marker, fragmentState.selectedPedestrianDestination, fragmentState.infoWindowUser, true);
                }

            } else {
                // The selected user is no longer among the markers, so the selection is dropped
                // and the screen goes back to default.
                fragmentState.infoWindowUser = null;
                onCancelPropositionClicked();
            }
        }

        // Auto-selection runs until a destination has been auto-selected once, and again whenever
        // a pedestrian-destination push is pending, so later GPS updates do not keep moving an
        // existing selection.
        if (!fragmentState.hasAutoSelectDestination || fragmentState.getPushType() == PUSH_PEDESTRIAN_DESTINATION) {
            if (autoSelectUser) {
                autoSelectSurroundingUser(fragmentState.tripToCreateData);
            }
        }
    }

    /**
     * Users with a destination id get a background destination fetch behind a loading overlay;
     * users without one just get their info window, and only if their marker has a title.
     */
    private void onSurroundingUserMarkerClicked(Marker marker, SurroundingUser user) {
        if (!TextUtils.isEmpty(user.getDestinationId())) {
            showLoadingFragment();
            getUserDestination(user, false);
        } else if (!TextUtils.isEmpty(marker.getTitle())) {
            marker.showInfoWindow();
            fragmentState.infoWindowUser = user;
        }
    }

    @Background
    void getUserDestination(SurroundingUser user, boolean isAutoSelect) {
        try {
            PedestrianDestination destination = ApiManager.getInstance().getPedestrianDestination(user.getDestinationId());
            onGetPedestrianDestinationFinished(destination, user, isAutoSelect);
        } catch (Throwable e) {
            onGetPedestrianDestinationFinished(null, user, false);
        }
    }

    @UiThread
    void onGetPedestrianDestinationFinished(PedestrianDestination destination, SurroundingUser user, boolean isAutoSelect) {
        if (!canChangeUi()) return;
        hideLoadingFragment();

        if (destination == null) return;
        // A loaded destination consumes any pending push, so the next auto-selection falls back to
        // the distance rule instead of the sender id.
        fragmentState.tripToCreateData = null;

        Marker selectedMarker = getMarkerByUser(user);

        // The marker can be gone if a GPS update redrew the markers while the fetch was running;
        // in that case nothing is selected.
        if (selectedMarker == null) return;

        fragmentState.hasAutoSelectDestination = true;

        fragmentState.infoWindowUser = user;
        fragmentState.selectedPedestrianDestination = destination;

        // An automatic selection only shows the info window and centres on the user without flag
        // or line; a tap, or a selection made for a push, draws the route and enters proposition
        // state.
        if (isAutoSelect) {
            showDestinationInfoWindow(selectedMarker, destination, user, true);
            removeDestinationMapObjects();
            mapView.zoomToLocation(selectedMarker.getPosition(), DEFAULT_ZOOM_LEVEL, 0);
        } else {
            updateDestinationMapObjects(selectedMarker, destination, user);
            tripProposeViewHolder.bindView(destination, user);
            setScreenState(STATE_TRIP_PROPOSITION);
        }
    }

    /**
     * Refreshes the info window, replaces the flag and dashed line so only one pair exists, then
     * fits the camera to the driver, the pedestrian and the destination; currentLocationMarker
     * must already exist.
     */
    private void updateDestinationMapObjects(Marker selectedMarker, PedestrianDestination destination, SurroundingUser user) {
        showDestinationInfoWindow(selectedMarker, destination, user, false);
        removeDestinationMapObjects();

        destinationFlagMarker = mapView.addMarker(this, destination.getLatLng(), false, false, 0, BitmapDescriptorFactory.fromResource(R.drawable.destination_flag), null);
        destinationPolyline = mapView.addPolyline(this, Arrays.asList(user.getLatLng(), destination.getLatLng()), getResources().getDimensionPixelSize(R.dimen.d1),
                ContextCompat.getColor(getContext(), R.color.colorFacebook), false, null, true, new Dash(PATTERN_DASH_LENGTH_PX), new Gap(20));

        zoomToTrip(mapView, onlineUsersContainer, layoutPedestrianRequest, Arrays.asList(currentLocationMarker.getPosition(), user.getLatLng(), destination.getLatLng()));
    }

    /**
     * Builds the info window text as the destination address, plus a time line when the
     * destination is not active now, plus "..." and the "see" text when showSeeMore is set; an
     * active destination with showSeeMore gives "<address text>...<see>".
     */
    private void showDestinationInfoWindow(Marker marker, PedestrianDestination destination, SurroundingUser user, boolean showSeeMore) {
        marker.setTitle(user.getFirstName());

        String snippet = getString(R.string.destination_marker_info, TextFormatHelper.formatAddress(destination.getAddressObject()));

        if (!TripManager.isDestinationActiveNow(destination)) {
            snippet += "\n" + getString(R.string.destination_marker_info_time, TextFormatHelper.formatTimeInHoursMinutes(destination));
        }

        if (showSeeMore) {
            snippet += "..." + getString(R.string.see);
        }

        marker.setSnippet(snippet);
        marker.showInfoWindow();
    }

    private void removeDestinationMapObjects() {
        mapView.removeMarker(destinationFlagMarker);
        mapView.removePolyline(destinationPolyline);
    }

    /**
     * Returns early when no push is pending or the push is a pedestrian destination, since those
     * go through auto-selection; otherwise the sender, possibly not found and so null, is matched
     * and passed to the profile fetch.
     */
    private void getUserIfAvailable(List<SurroundingUser> surroundingUsers, PushNotification tripData) {
        if (tripData == null || tripData.getType() == PushNotification.TYPE_COMMUNITY_PEDESTRIAN_DESTINATION) return;

        SurroundingUser sendingUser = (SurroundingUser) ListUtils.getItem(surroundingUsers, fragmentState.tripToCreateData.getSenderId());
        getUserProfile(fragmentState.tripToCreateData, sendingUser, false);
    }

    @Background
    void getUserProfile(PushNotification pushNotification, SurroundingUser surroundingUser, boolean showTooLate) {
        User user;

        try {
            user = ApiManager.getInstance().fetchNetworkMember(pushNotification.getSenderId(), pushNotification.getDirection());

            if ((surroundingUser == null && NotificationsManager.isPushNotificationExpired(pushNotification)) || showTooLate) {
                if (NotificationsManager.isPushNotificationExpired(pushNotification) || showTooLate) {
                    showTooLateToCreateTrip(user);
                }
            } else {
                showTripPropose(pushNotification, user);
            }

        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
        }
    }

    @UiThread
    void showTooLateToCreateTrip(User user) {
        // Clearing the pending push after the popup stops later GPS updates from fetching the
        // profile again.
        DialogHelper.showPopup(getActivity(), null, getString(R.string.too_late_to_create_trip, user.getFirstName()));
        fragmentState.tripToCreateData = null;
    }

    @UiThread
    void showTripPropose(PushNotification tripData, User user) {
        // The profile fetch can be triggered from onCreate and from every marker refresh, so a
        // push already consumed by an earlier call is ignored here.
        if (user == null || fragmentState.tripToCreateData == null) {
            return;
        }

        String snippet = TextFormatHelper.formatSoiPointsToDirection(getContext(), user, tripData.getDirection(), true);

        tripProposeViewHolder.bindView(user, tripData.getDirection());
        setScreenState(STATE_TRIP_PROPOSE_NETWORK);

        // Only the green pedestrian pin stays on the map; GPS updates do not redraw the other
        // users while this proposal state is active.
        clearSurroundingUserMarkers(mapView);

        showInfoAndZoomToMarker(user, tripData.getSenderLatLng(), snippet);
        fragmentState.tripToCreateData = null;
    }

    /**
     * Adds a green pin for the sender with a "wants to go" title and zooms to it; without a
     * position nothing is drawn. The pin is kept so the default state can remove it.
     */
    private void showInfoAndZoomToMarker(User user, LatLng latLng, String snippet) {
        if (latLng == null) {
            return;
        }

        Marker marker = mapView.addMarker(this, latLng, true, false, 0, BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ped_green), null);
        marker.setTitle(getString(R.string.wants_to_go, TextFormatHelper.formatUserDisplayName(user)));
        marker.setSnippet(snippet);
        marker.showInfoWindow();
        pedestrianPin = marker;

        mapView.zoomToLocation(latLng, DEFAULT_ZOOM_LEVEL, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the earning rules manager and asks for bus lines; the answer comes back as a
        // BusLinesReadyEvent, and onPause undoes the registration.
        earningRulesManager.registerForEvents();
        earningRulesManager.requestBusLines();

        Profile profile = UserManager.getProfile();
        // The balance texts are refreshed from the cached profile on every resume, and left as
        // they are when no profile is loaded.
        if (profile != null) {
            String hopzBalance = TextFormatHelper.formatHopizCredit(profile.getHopizCount());
            hopzBalanceTextView.setText(hopzBalance);
            lotteryBalanceTextView.setText("" + profile.getLotteryCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        earningRulesManager.unregisterEvents();
    }

    /**
     * Map-tap variant that does not save a car first.
     */
    void startTripFromMapLocation(LatLng latLng) {
        startTripFromMapLocation(latLng, null);
    }

    @Background
    void fetchOnlineUsersCount() {
        try {
            setTopInfoText(ApiManager.getInstance().getActiveTripCount());
        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
        }
    }

    /**
     * Called on the UI thread; the view check covers calls arriving after the views were unbound.
     */
    @UiThread
    void setTopInfoText(String text) {
        if (onlineUsersTextView != null) {
            onlineUsersTextView.setText(text);
        }
    }

    /**
     * Records the count and the time it was shown, so updateOnlineUsersCount can show it again
     * later.
     */
    @UiThread
    void setTopInfoText(int tripsCount) {
        if (getContext() == null || onlineUsersTextView == null) return;

        this.tripsCount.tripsCount = tripsCount;
        this.tripsCount.showingTime = Calendar.getInstance().getTimeInMillis();
        onlineUsersTextView.setText(getString(R.string.ouihopers_connected, tripsCount + ""));
    }

    @Background
    @SneakyThrows
    void startTripFromMapLocation(LatLng latLng, Car newCar) {
        showLoadingFragment();

        try {
            if (newCar != null) {
                Car car = ApiManager.getInstance().updateCar(newCar);

                if (car != null && getActivity() != null) {
                    UserManager.getProfile().setCar(car);
                    UserManager.getInstance().updateProfile(getActivity(), UserManager.getProfile());
                }
            }

            // If the fragment was detached during the network calls, no popup is shown.
            if (getActivity() == null) return;

            Address address = GeoRouteCalculator.geoCodeLatLng(null, getContext(), latLng, true);
            showAddressPopup(address);
        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
            showAddressPopup(null);
        }
    }

    /**
     * Hides the loading overlay first, then, if still visible, asks the user to confirm the found
     * address; "go there" starts a trip with arrival time 0 and no favourite flag.
     */
    @UiThread
    void showAddressPopup(final Address address) {
        hideLoadingFragment();
        if (!isVisible()) return;

        if (address != null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(address.getAddress())
                    .setPositiveButton(R.string.go_there, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onAddressSelected(address, 0, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            Toast.makeText(getContext(), "Can't find address", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first location fix creates the driver marker and zooms to it only when no user is
     * selected, so the camera is not pulled away from a selection; later fixes just move and
     * rotate it to the bearing.
     */
    private void updateCurrentLocationMarker(@Nullable Location location) {
        if (location == null) return;

        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

        if (currentLocationMarker == null) {
            currentLocationMarker = mapView.addMarker(this, position, true, false, location.getBearing(), BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_marker_driver), null);

            if (fragmentState.infoWindowUser == null) {
                mapView.zoomToLocation(position, DEFAULT_ZOOM_LEVEL, 0);
            }
        } else {
            currentLocationMarker.setRotation(location.getBearing());
            currentLocationMarker.setPosition(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusLinesReady(BusLinesReadyEvent event) {
        event.markStickyHandled();

        // Lines from the event are drawn directly, without the empty-list check used by
        // drawBusLines.
        busLinesMapDrawer.drawBusLinesMarkers(event.getBusLineList());
        setOffersVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRulesStateChanged(RulesStateChangedEvent event) {
        setOffersVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(LocationUpdateEvent locationUpdateEvent) {
        // The saved location is updated even if no marker gets drawn, so later trip starts and
        // "locate me" use the newest fix.
        fragmentState.lastKnowLoc = locationUpdateEvent.getLocation();

        updateCurrentLocationMarker(fragmentState.lastKnowLoc);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(GetAllGpsPointsOperation.OperationResponse response) {
        // Counts and users are always stored, but markers are redrawn, with auto-selection, only
        // in the default state so a proposition on screen is not disturbed.
        if (response.hasSurroundingUsersUpdates()) {
            this.fragmentState.onlineUsersCount = response.getSurroundingUsersCount();
            this.fragmentState.surroundingUsers = response.getSurroundingUsers();

            if (state == STATE_TRIP_PROPOSE_NETWORK || state == STATE_TRIP_PROPOSITION) return;

            clearSurroundingUserMarkers(mapView);
            updateSurroundingUsersMarkers(mapView, this.fragmentState.surroundingUsers, true);
        }
    }

    /**
     * Among users that have a destination, a push picks the sender by id; without a push, drivers
     * never qualify, every non-driver qualifies, a later one replaces an earlier one, and a
     * community member is never replaced by a non-member. Example: a non-member pedestrian then a
     * member pedestrian selects the member, and in the reverse order the member is kept as well.
     */
    private void autoSelectSurroundingUser(PushNotification tripData) {
        Map.Entry<Marker, SurroundingUser> markerUserEntry = null;
        String userId = tripData != null ? tripData.getSenderId() : null;

        for (Map.Entry<Marker, SurroundingUser> entry : surroundingMarkers.entrySet()) {
            SurroundingUser user = entry.getValue();

            if (!TextUtils.isEmpty(entry.getValue().getDestinationId())) {
                boolean select;

                if (!TextUtils.isEmpty(userId)) {
                    select = userId.equals(entry.getValue().getId());
                } else {
                    // The distance itself is not compared; only whether it is finite matters, and
                    // computing it needs currentLocationMarker to exist.
                    double distance = user.getMode() == Profile.MODE_DRIVER ? Double.MAX_VALUE : MapsUtils.distanceBetween(user.getLatLng(), currentLocationMarker.getPosition());
                    select = distance < Double.MAX_VALUE;

                    if (!select) {
                        // a community member replaces a previously selected non-member
                        select = markerUserEntry != null && !markerUserEntry.getValue().isInMyCommunity() && user.isInMyCommunity();
                    }

                    // a selected community member is never replaced by a non-member
                    if (markerUserEntry != null && markerUserEntry.getValue().isInMyCommunity() && !user.isInMyCommunity()) {
                        select = false;
                    }
                }

                if (select) {
                    markerUserEntry = entry;
                }
            }
        }

        // A found user gets a destination fetch, marked automatic only when no push drove the
        // choice; a push whose sender is not among the users ends in the "too late" popup.
        if (markerUserEntry != null) {
            getUserDestination(markerUserEntry.getValue(), userId == null);
        } else if (!TextUtils.isEmpty(userId)) {
            getUserProfile(tripData, null, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTripStartRequestCompleted(StartTripOperation.OperationResponse response) {
        // Responses for operations started elsewhere carry another id and are ignored, as are
        // responses after the fragment lost its context.
        if (!getUniqueId().equals(response.getOperationId()) || getContext() == null) return;

        hideLoadingFragment();

        if (response.isSuccess()) {
            fragmentContainer.onDriverTripStarted(response.getTrip(), response.isCrossingOuiLine());
        } else {
            handleOperationError(response);
        }
    }

    /**
     * Cancels any pending next-trip reminder, schedules a new one from the current time and stores
     * that time as the last trip time.
     */
    private void scheduleNextTripNotification() {
        long now = Calendar.getInstance().getTimeInMillis();
        NotificationsManager.getInstance(NotificationsManager.class).cancelNextTripNotification();
        ScheduleNotificationManager.scheduleNextTripNotification(getContext(), now);
        PreferencesManager.setLong(getContext(), "KEY_LAST_TRIP_TIME", now);
    }

    /**
     * Shows the last known trip count when it is above zero, otherwise the "searching for
     * surrounding users" text.
     */
    private void updateOnlineUsersCount() {
        if (tripsCount.tripsCount > 0) {
            setTopInfoText(tripsCount.tripsCount);
        } else {
            setTopInfoText(getString(R.string.searching_for_surrounding_users));
        }
    }

    @Override
    public void onDestroyView() {
        // The bus is unregistered before the views are unbound so no event reaches dead views;
        // resetting currentLocationMarker makes the next view create a fresh marker and zoom to
        // it.
        EventBus.getDefault().unregister(this);

        mapView.clear(this);
        rotationAnimator.cancel();
        addressBarViewHolder.onUnbindView();
        unbinder.unbind();
        currentLocationMarker = null;

        super.onDestroyView();
    }

    @Nullable
    @Override
    public Class<DriverFragment.FragmentContainer> getFragmentContainerClass() {
        return DriverFragment.FragmentContainer.class;
    }

    @Override
    public void onAddressSelected(Address destination, int destinationArrivalTime, boolean isFavorite) {
        addressBarViewHolder.dismissAddressSelectorLayout();
        startTrip(Utils.toLatLng(fragmentState.lastKnowLoc), destination, destinationArrivalTime, isFavorite);
    }

    private void startTrip(LatLng origin, Address destination, int destinationArrivalTime, boolean destinationIsFavorite) {
        startTrip(origin, destination, destinationArrivalTime, destinationIsFavorite, null, null);
    }

    /**
     * Checks run in order: location services on, high accuracy available (otherwise the data is
     * kept and accuracy is requested), a car on the profile when a profile exists, a known origin;
     * only then does the operation start, tagged with this fragment's id so its response can be
     * matched.
     */
    void startTrip(LatLng origin, Address destination, int destinationArrivalTime, boolean destinationIsFavorite, PedestrianDestination pedestrianDestination, LatLng wayPoint) {
        Profile profile = UserManager.getProfile();

        if (!CTLocationManager.getInstance(getContext()).isLocationServiceEnabled()) {
            CTLocationManager.getInstance(getContext()).showSettingsAlert(getContext());
        } else if (!CTLocationManager.isHighAccuracyAvailable(getContext())) {
            startingTripData = new StartingTripData(origin, destination, destinationArrivalTime, destinationIsFavorite, pedestrianDestination, wayPoint);
            requestLocationPermission(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else if (profile != null && profile.getCar() == null) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.home_driver_car_required)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.general_profile, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragmentContainer.onOpenProfileClicked();
                        }
                    })
                    .show();
        } else if (origin == null) {
            showLocationUnAvailable();
        } else {
            showLoadingFragment();
            new StartTripOperation(getUniqueId(), getBaseActivity(), origin, destination, destinationArrivalTime, destinationIsFavorite, pedestrianDestination, wayPoint).executeAsync();
        }
    }

    private void showLocationUnAvailable() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.your_location_is_unavailable)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWallet(GetWalletOperation.OperationResponse response) {
        if (!isAdded())
            return;
        hideLoadingFragment();
        if (response.isSuccess()) {
            showWalletInfo(response.getWallet());
        } else {
            handleOperationError(response);
        }
    }

    /**
     * Builds an HTML message from the balance with its currency sign, the general and current
     * specific earning rule messages and the first bus line's description, each separated by blank
     * lines; for example balance 12 with sign "€" starts the text with the formatted "12€".
     */
    void showWalletInfo(WalletObject walletObject) {
        if (!isAdded())
            return;

        hideLoadingFragment();
        if (walletObject == null) return;

        EarningRulesManager rulesManager = EarningRulesManager.getInstance();
        GeneralEarningRule generalEarningRule = rulesManager.getGeneralRule();
        SpecificEarningRule specificEarningRule = rulesManager.getCurrentAppliedSpecificRule();

        String message = getString(R.string.your_current_balance_euros, walletObject.getBalance() + walletObject.getCurrencySign());

        if (generalEarningRule != null) {
            message += "<br> <br>" + generalEarningRule.getMessage();
        }

        if (specificEarningRule != null) {
            message += "<br> <br>" + specificEarningRule.getMessage();
        }

        if (!ListUtils.isEmpty(earningRulesManager.getBusLineList()) && !TextUtils.isEmpty(earningRulesManager.getBusLineList().get(0).getDesc())) {
            message += "<br> <br>" + earningRulesManager.getBusLineList().get(0).getDesc();
        }

        String country = UserManager.getProfile().getCountry();
        boolean isCanada = "CA".equals(country);

        SingleButtonDialog.Builder builder = new SingleButtonDialog.Builder(getActivity())
                .setHtmlMessage(message)
                .setImage(isCanada ? R.drawable.dollars : R.drawable.euros)
                .setButtonBackground(R.drawable.bkg_rect_radius_primary_64)
                .setButtonText(getString(android.R.string.ok));

        builder.setHtmlInfoText(getString(R.string.u_payment), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info link in the dialog opens the cash-out screen, like a tap on the
                // balance.
                startActivity(CashOutActivity.newIntent(getContext()));
            }
        });
        builder.show();
    }

    @Override
    protected void onAcceptListening() {
        super.onAcceptListening();
        // The parked trip is retried once with the same parameters after the accuracy request is
        // accepted, then forgotten.
        if (startingTripData != null) {
            startTrip(startingTripData.origin, startingTripData.dest, startingTripData.afterMinutes, startingTripData.destinationIsFavorite, startingTripData.pedestrianDestination, startingTripData.wayPoint);
            startingTripData = null;
        }
    }

    @Override
    protected void onRejectListening() {
        super.onRejectListening();
        startingTripData = null;
    }

    @Override
    public boolean onBackClicked() {
        // An open address selector takes the back press first; only otherwise does the parent
        // handle it.
        if (addressBarViewHolder != null && addressBarViewHolder.isShowingAddressSelector()) {
            addressBarViewHolder.dismissAddressSelectorLayout();
            return true;
        } else {
            return super.onBackClicked();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartTripEventReceived(StartTripEvent event) {
        // Link parameters start a trip from their point, saving the link's car only when the
        // profile has none; otherwise push data becomes the pending push, and member actions fetch
        // the sender's profile at once.
        if (event.getUriParameters() != null) {
            if (event.getUriParameters().getCar() != null && UserManager.getProfile().getCar() == null) {
                startTripFromMapLocation(event.getUriParameters().getLatLng(), event.getUriParameters().getCar());
            } else {
                startTripFromMapLocation(event.getUriParameters().getLatLng());
            }
        } else if (event.getTripData() != null) {
            fragmentState.tripToCreateData = event.getTripData();

            if (fragmentState.getPushType() == PUSH_MEMBER_ACTION) {
                getUserProfile(event.getTripData(), null, false);
            }
        }
    }

    @Override
    public void onCreateTripClicked(Address address, LatLng destinationLatLng, PedestrianDestination pedestrianDestination) {
        startTrip(Utils.toLatLng(fragmentState.lastKnowLoc), address, 0, true, pedestrianDestination, destinationLatLng);
    }

    @Override
    public void onCancelPropositionClicked() {
        setScreenState(STATE_DEFAULT);

        fragmentState.selectedPedestrianDestination = null;
        fragmentState.infoWindowUser = null;

        removeDestinationMapObjects();
        clearSurroundingUserMarkers(mapView);
        updateSurroundingUsersMarkers(mapView, fragmentState.surroundingUsers);
    }

    @Override
    public void onCallClicked(User pedestrian) {
        if (!TextUtils.isEmpty(pedestrian.getMobileNumber())) {
            callUser(pedestrian.getMobileNumber());
        } else {
            Toast.makeText(getContext(), "Pedestrian didn't provide mobile number", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tapping either info box hides it until the next header update.
     */
    @OnClick(R.id.f_driver_layout_top_info_container)
    void onCloseOnlineUserInfoClicked() {
        this.onlineUsersContainer.setVisibility(View.GONE);
    }

    @OnClick(R.id.l_orange_info_box_container)
    void onCloseDestInfoInfoClicked() {
        this.destInfoContainer.setVisibility(View.GONE);
    }

    @OnClick(R.id.f_driver_layout_my_location)
    void onLocateMeClicked() {
        // Without permission the tap only requests it; with permission it zooms to the last known
        // location, if there is one.
        if (!hasLocationPermission()) {
            requestLocationPermission(getFragDefaultProvider());
            return;
        }

        if (fragmentState.lastKnowLoc != null) {
            LatLng latLng = new LatLng(fragmentState.lastKnowLoc.getLatitude(), fragmentState.lastKnowLoc.getLongitude());
            mapView.zoomToLocation(latLng, DEFAULT_ZOOM_LEVEL, 0);
        }
    }

    @OnClick(R.id.f_driver_layout_balance)
    void cashBalance() {
        startActivity(CashOutActivity.newIntent(getContext()));
    }

    @OnClick(R.id.f_driver_layout_lottery_container)
    void onLotteryClicked() {
        fragmentContainer.onLotteryClicked();
    }

    @OnClick(R.id.f_driver_layout_22_hopiz_balance)
    void onDriverBalanceClicked() {
        fragmentContainer.onHopStoreClicked();
    }

    /**
     * Container the loading overlay is placed in.
     */
    @Override
    public int getLoadingContainerLayoutId() {
        return R.id.f_driver_layout_container;
    }

    /**
     * Host contract: it provides the shared map view, receives the started trip and handles
     * navigation to the store, profile and lottery.
     */
    public interface FragmentContainer extends AddressBarViewHolder.HolderContainer, LocationAwareFragment.FragmentContainer {
        MapView getMapView();

        void onDriverTripStarted(Trip trip, boolean isCross);

        void onHopStoreClicked();

        void onOpenProfileClicked();

        void onLotteryClicked();
    }

    /**
     * Instance state of the screen; the parcel constructor must read fields in the same order
     * writeToParcel writes them: location, count, user list, auto-select flag.
     */
    static final class FragmentState implements Parcelable {

        private Location lastKnowLoc;
        private int onlineUsersCount;
        private boolean hasAutoSelectDestination;
        private List<SurroundingUser> surroundingUsers;
        /**
         * These three are not written to the parcel, so a recreated screen has no pending push,
         * selected user or selected destination.
         */
        transient PushNotification tripToCreateData;
        transient SurroundingUser infoWindowUser;
        transient PedestrianDestination selectedPedestrianDestination;

        public FragmentState() {
        }

        protected FragmentState(Parcel in) {
            this.lastKnowLoc = in.readParcelable(LatLng.class.getClassLoader());
            this.onlineUsersCount = in.readInt();
            this.surroundingUsers = in.createTypedArrayList(SurroundingUser.CREATOR);
            this.hasAutoSelectDestination = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.lastKnowLoc, flags);
            dest.writeInt(this.onlineUsersCount);
            dest.writeTypedList(this.surroundingUsers);
            dest.writeByte((byte) (this.hasAutoSelectDestination ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<FragmentState> CREATOR = new Parcelable.Creator<FragmentState>() {
            @Override
            public FragmentState createFromParcel(Parcel source) {
                return new FragmentState(source);
            }

            @Override
            public FragmentState[] newArray(int size) {
                return new FragmentState[size];
            }
        };

        /**
         * @return 2 = if push is a member action
         * 1 = if push is for pedestrian destination
         * 0 = if push is not related to this fragment.
         */
        public int getPushType() {
            // Maps the pending push to a code; with no push, or with a type other than member
            // action or pedestrian destination, it returns PUSH_NONE.
            int type = PUSH_NONE;

            if (tripToCreateData == null) {
                type = PUSH_NONE;
            } else if (tripToCreateData.getType() == PushNotification.TYPE_COMMUNITY_MEMBER_ACTION) {
                type = PUSH_MEMBER_ACTION;
            } else if (tripToCreateData.getType() == PushNotification.TYPE_COMMUNITY_PEDESTRIAN_DESTINATION) {
                type = PUSH_PEDESTRIAN_DESTINATION;
            }

            return type;
        }
    }

    /**
     * Parameters of a trip start postponed by the accuracy request; afterMinutes carries the
     * destination arrival time given to startTrip.
     */
    static class StartingTripData {
        LatLng origin;
        Address dest;
        int afterMinutes;
        boolean destinationIsFavorite;
        PedestrianDestination pedestrianDestination;
        LatLng wayPoint;

        public StartingTripData(LatLng origin, Address dest, int afterMinutes, boolean destinationIsFavorite, PedestrianDestination pedestrianDestination, LatLng wayPoint) {
            this.origin = origin;
            this.dest = dest;
            this.afterMinutes = afterMinutes;
            this.destinationIsFavorite = destinationIsFavorite;
            this.pedestrianDestination = pedestrianDestination;
            this.wayPoint = wayPoint;
        }
    }
}
