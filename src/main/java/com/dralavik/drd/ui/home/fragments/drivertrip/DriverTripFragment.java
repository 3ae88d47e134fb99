/*
 * The driver's active-trip screen. It draws the trip route, the driver's marker and the
 * pedestrian's marker on a map that the container supplies, and it shows panels for incoming
 * requests, the boarded ride, rating, rewards and third-party navigation. View model LiveData
 * streams, observed from initObservers, feed handlers that update views and the map, while clicks
 * and view holder callbacks are passed back to the view model. Commands arrive through doAction as
 * string keys, reward events come over EventBus, and trip-request updates come through a local
 * broadcast that is registered only between onResume and onPause. Work that needs the driver's
 * position is queued in locationReceivedActions and run after the next location update.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.OuiWazeManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.ConstHelper;
import com.dralavik.drd.controller.helper.ThirdPartyNavigationHelper;
import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.controller.interactor.BusLinesTripInteractor;
import com.dralavik.drd.controller.tracking.MixPanelTrackingManger;
import com.dralavik.drd.events.UpdateDriverRouteEvent;
import com.dralavik.drd.events.trip.DriverLotteryRewarded;
import com.dralavik.drd.events.trip.TripRequestUpdateEvent;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Route;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.AnimationHelper;
import com.dralavik.drd.ui.helper.viewmodel.VMNotification;
import com.dralavik.drd.ui.home.HomeActivity;
import com.dralavik.drd.ui.home.dialogs.SingleButtonDialog;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.DistanceTimeModel;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.FullTripInfo;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.MarkerLocation;
import com.dralavik.drd.ui.home.fragments.drivertrip.model.RequestFullInfo;
import com.dralavik.drd.ui.home.fragments.locationaware.LocationAwareFragment;
import com.dralavik.drd.ui.home.helper.MapTrackingHelper;
import com.dralavik.drd.ui.home.viewholders.AddressBarViewHolder;
import com.dralavik.drd.ui.home.viewholders.RateUserViewHolder;
import com.dralavik.drd.ui.home.viewholders.TripPublishedInfoViewHolder;
import com.dralavik.drd.ui.home.viewholders.TripRequestViewHolder;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.widget.AwardProgressView;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.MapsUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriverTripFragment extends LocationAwareFragment<DriverTripViewModel, DriverTripFragment.FragmentContainer> implements AddressBarViewHolder.HolderContainer, TripRequestViewHolder.HolderContainer, RateUserViewHolder.HolderContainer, CompoundButton.OnCheckedChangeListener {
    /**
     * Keys matched in doAction against VMNotification.getAction(); each selects one UI reaction.
     */
    public static final String ACTION_TO_NAVIGATION_APP = "ACTION_TO_NAVIGATION_APP",
            ACTION_HIDE_PUBLISH_INFO = "ACTION_HIDE_PUBLISH_INFO",
            ACTION_HIDE_PROPOSITION_VIEWS = "ACTION_HIDE_PROPOSITION_VIEWS",
            ACTION_LOCATE_USER = "ACTION_LOCATE_USER",
            ACTION_HIDE_REQUEST_VIEWS = "ACTION_HIDE_REQUEST_VIEWS",
            ACTION_SHOW_ROUTE_CHANGED = "ACTION_SHOW_ROUTE_CHANGED",
            ACTION_SHOW_BOARDED_DIALOG = "ACTION_SHOW_BOARDED_DIALOG",
            ACTION_HIDE_REVIEW_VIEWS = "ACTION_HIDE_REVIEW_VIEWS";

    private static final String TAG = "DriverTripFragment";

    /**
     * Loading type for which showLoading and hideLoading also show or hide the full loading
     * fragment; other types go only to the base class.
     */
    static final int LOADING_OVERLAY = 1;

    /**
     * Internal reasons produced by toRewardReason; they choose the congratulations text in
     * toCongratulationString and the hide delay in showCongratulationsLayout.
     */
    private static final int REASON_WON_LOTTERY = 1,
            REASON_PEDESTRAIN_BOAREDED = 2,
            REASON_BUS_LINE_REWARD = 3;

    /**
     * Obtained in onCreate; used for the reward notification and for request sounds.
     */
    private NotificationsManager notificationsManager;

    public static DriverTripFragment newInstance() {
        return new DriverTripFragment();
    }

    public interface FragmentContainer extends LocationAwareFragment.FragmentContainer {
        void onOpenMenuClicked();

        MapView getMapView();
    }

    /**
     * Camera tilt passed to zoomToLocation while the camera follows the driver.
     */
    private static final int TILT = 60;
    /**
     * Zoom levels picked by getZoomAccordingToSpeed; the higher value is the closer view and is
     * used at low speed.
     */
    public static final float CAMERA_ZOOM_1_KM = 17.8f;
    public static final float CAMERA_ZOOM_2_KM = 15.4f;
    public static final float CAMERA_ZOOM_4_KM = 14.4f;

    @BindView(R.id.l_info_box_container)
    View infoBoxRoundedContainer;

    @BindView(R.id.l_info_box_text_top_info_message)
    TextView topInfoTextView;

    @BindView(R.id.l_rate_user_message)
    TextView textViewRateUserMessage;

    @BindView(R.id.l_info_box_image_top_info_icon)
    ImageView topInfoIconImageView;

    @BindView(R.id.l_info_box_image_top_info_car)
    ImageView carInfoIconImageView;

    @BindView(R.id.i_trip_published_text_published_title)
    TextView textViewTripPublishedTitle;

    @BindView(R.id.i_trip_published_text_published_text)
    TextView textViewTripPublishedText;

    @BindView(R.id.f_driver_trip_layout_sharing_ride)
    View sharingRideLayout;

    @BindView(R.id.f_driver_trip_layout_timer)
    View timerLayout;

    @BindView(R.id.f_driver_trip_layout_distance)
    View distanceLayout;

    @BindView(R.id.f_driver_trip_layout_congratulations)
    View congratulationsLayoutContainer;

    @BindView(R.id.f_driver_trip_layout_rate)
    View layoutSubmitPedestrianRating;

    @BindView(R.id.f_driver_trip_rate_pedestrian)
    View layoutRatePedestrian;

    @BindView(R.id.item_driver_won_lottery_congratulation_text)
    TextView textViewCongratulationsMessage;

    @BindView(R.id.f_driver_trip_award_progress_holder)
    View viewLineAwardProgressHolder;

    @BindView(R.id.f_driver_trip_award_progress)
    AwardProgressView lineAwardProgressView;

    @BindView(R.id.i_driver_trip_text_duration)
    TextView timeTextView;

    @BindView(R.id.f_driver_trip_duration)
    View layoutTripDuration;

    @BindView(R.id.i_driver_trip_text_distance)
    TextView disTextView;

    @BindView(R.id.f_driver_trip_layout_third_party_nav)
    View thirdPartyNavLayoutView;

    @BindView(R.id.i_third_party_nav_image_waze)
    View viewWazeNavigation;

    @BindView(R.id.i_third_party_nav_image_tomtom)
    View viewTomtomNavigation;

    @BindView(R.id.i_third_party_nav_image_google)
    View viewGoogleNavigation;

    @BindView(R.id.i_third_party_nav_text_no_thanks)
    View viewDralaVikNavigation;

    @BindView(R.id.i_third_party_nav_text_title)
    TextView thirdPartyAppTitleTextView;

    @BindView(R.id.f_driver_trip_image_gps)
    View navWithThirdPartyView;

    @BindView(R.id.f_driver_trip_image_waze)
    View btnWazeNavigation;

    @BindView(R.id.cb_switch_automatically)
    CheckBox cbSwitchAutomatically;

    /**
     * Created in onActivityCreated; its listener clears viewModel.autoZoom so the camera stops
     * following the driver until onLocateMeClicked sets it again.
     */
    MapTrackingHelper mapTrackingHelper;

    private AddressBarViewHolder addressBarViewHolder;
    private TripRequestViewHolder tripRequestViewHolder;
    private TripPublishedInfoViewHolder publishedInfoViewHolder;
    RateUserViewHolder rateUserViewHolder;

    private Unbinder unbinder;
    /**
     * Kept so updateTripRouteMap can remove the previous route before it draws a new one.
     */
    private Polyline tripPolyline;
    /**
     * Rotates the top info icon; it runs while the pedestrian is boarded and is cancelled
     * otherwise and in onDestroyView.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Created on the first location that has coordinates, then only moved and rotated; reset to
     * null when the view is destroyed.
     */
    private Marker currentLocationMarker;
    /**
     * Null whenever no pedestrian marker is on the map; removePedestrianMarker relies on this to
     * decide whether to recenter.
     */
    private Marker pedestrianMarker;
    private MapView mapView;

    /**
     * Actions that need the driver's location; executePostponedLocationActions posts them all on
     * the next location update and then empties the list.
     */
    private ArrayList<Runnable> locationReceivedActions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationsManager = NotificationsManager.getInstance(NotificationsManager.class);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_driver_trip, container, false);
        // Binding must come first because the view holders and the rotation animator below take
        // bound fields such as layoutSubmitPedestrianRating and topInfoIconImageView.
        unbinder = ButterKnife.bind(this, rootView);

        // The address bar starts in the trip-active state; later states come from
        // getAddressBarStatusLiveData.
        addressBarViewHolder = new AddressBarViewHolder(rootView.findViewById(R.id.f_driver_trip_layout_address_bar), null, this, Profile.MODE_DRIVER);
        addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_TRIP_ACTIVE);
        publishedInfoViewHolder = new TripPublishedInfoViewHolder(rootView.findViewById(R.id.f_driver_trip_layout_published_info), Profile.MODE_DRIVER);
        tripRequestViewHolder = new TripRequestViewHolder(rootView.findViewById(R.id.f_driver_trip_layout_trip_request), this);
        rateUserViewHolder = new RateUserViewHolder(getContext(), this, layoutSubmitPedestrianRating);
        rotationAnimator = AnimationHelper.createRotateAnimation(topInfoIconImageView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers use the view lifecycle owner, so they stop with this view, and they need the
        // view holders built in onCreateView.
        initObservers();
        initListeners();
        initSharingRideLayout();
        // Paired with the unregister at the start of onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the screen on while this screen is shown; the flag is set on the activity window.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The map view comes from the container, not from this fragment's layout, which is why
        // onDestroyView clears it by hand.
        mapView = fragmentContainer.getMapView();
        // Needs getView(), so it can run only after onCreateView has returned the root view.
        initMapTrackingHelper();
        createLinesDrawer(mapView);
        // Any tap on the map closes the third-party navigation panel.
        mapView.setOnMapClickListener(latLng -> closeThirdPartyNav());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground locks the menu and makes this the activity's current
        // fragment again.
        getHomeActivity().setMenuLock(true);
        getHomeActivity().setCurrentFragment(this);
        // Registered with the highest int priority and only while resumed; onPause removes it, so
        // request updates are not handled here while paused.
        LocalBroadcastEvent.registerForEvent(getContext(), TripRequestUpdateEvent.class, this, Integer.MAX_VALUE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastEvent.unregister(getContext(), this);
    }

    /**
     * The map view belongs to the container and outlives this fragment's view. Everything this
     * fragment drew is removed and the padding is reset. The marker references are dropped so a new
     * view creates fresh markers. The view holders are unbound before ButterKnife clears the
     * bound fields.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        rotationAnimator.cancel();
        currentLocationMarker = null;
        pedestrianMarker = null;
        mapView.setPadding(0, 0, 0, 0);
        mapView.clear(this);
        addressBarViewHolder.onUnbindView();
        publishedInfoViewHolder.onUnbindView();
        unbinder.unbind();
        super.onDestroyView();
    }

    public HomeActivity getHomeActivity() {
        return ((HomeActivity) getActivity());
    }

    private void initMapTrackingHelper() {
        // The helper is given the map and this fragment's layout container.
        mapTrackingHelper = new MapTrackingHelper(mapView, getView().findViewById(R.id.f_driver_trip_layout_container));
        mapTrackingHelper.init();
        mapTrackingHelper.setListener(() -> viewModel.autoZoom = false);
    }

    private void initListeners() {
        cbSwitchAutomatically.setOnCheckedChangeListener(this);
    }

    private void initObservers() {
        // A null destination shows an empty address instead of clearing the bar.
        viewModel.getDestinationLiveData().observe(getViewLifecycleOwner(), address -> addressBarViewHolder.updateAddress(address != null ? address.getAddress() : ""));
        viewModel.getAddressBarStatusLiveData().observe(getViewLifecycleOwner(), addressBarViewHolder::updateUiState);
        viewModel.getFullTripInfoLiveData().observe(getViewLifecycleOwner(), this::onTripUpdated);
        viewModel.getIsWazeConnectedLiveData().observe(getViewLifecycleOwner(), this::onWazeConnectionChanged);
        // The config supplies both the saved app choice and the auto-navigate flag, which
        // bindNavigationButton turns into panel visibility and highlights.
        viewModel.getNavThirdPartyLiveData().observe(getViewLifecycleOwner(), thirdPartyConf -> bindNavigationButton(thirdPartyConf.getNavigationChoice(), thirdPartyConf.isShouldAutoNavigate()));
        viewModel.getBusLinesLiveData().observe(getViewLifecycleOwner(), busLines -> busLinesMapDrawer.drawBusLinesMarkers(busLines));
        viewModel.getFullRequestInfoLiveData().observe(getViewLifecycleOwner(), this::onTripRequestUpdated);
        viewModel.getDriverLocationLiveData().observe(getViewLifecycleOwner(), this::onLocationChanged);
        // Only the pedestrian's last known location is used to place or move their marker.
        viewModel.getPedestrianDestinationLiveData().observe(getViewLifecycleOwner(), pedDestination ->
                updatePedestrianLocation(pedDestination.getPedestrian().getLastKnownLocation(), pedDestination.getPedestrian()));
        viewModel.getLineInProgressLiveData().observe(getViewLifecycleOwner(), this::onLineRewardUpdate);
        // A value of 0 means no pending reward; onRewardTypeUpdated resets the value to 0 after
        // showing one.
        viewModel.getRewardedTypeLiveData().observe(getViewLifecycleOwner(), this::onRewardTypeUpdated);
        viewModel.getDistanceTimeLiveData().observe(getViewLifecycleOwner(), this::onTimeUpdated);
    }

    private void initSharingRideLayout() {
        // Tints the info box background green; the texts below never change after this.
        infoBoxRoundedContainer.getBackground().setColorFilter(getResources().getColor(R.color.colorHueGreen), PorterDuff.Mode.SRC_ATOP);
        topInfoIconImageView.setImageResource(R.drawable.ic_searching_green);
        topInfoTextView.setText(R.string.on_ride_sharing);
        carInfoIconImageView.setVisibility(View.GONE);
        textViewRateUserMessage.setText(R.string.ridesharing_finished);
    }

    /**
     * Ignores updates without a trip. A positive getActiveAfter picks the delayed-start title for
     * the navigation panel, and the route is redrawn on each update.
     */
    private void onTripUpdated(FullTripInfo fullTripInfo) {
        if (fullTripInfo == null || fullTripInfo.getTrip() == null)
            return;

        publishedInfoViewHolder.onBindView(fullTripInfo.getTrip(), fullTripInfo.getActiveAfter(), fullTripInfo.getPedDestination());
        thirdPartyAppTitleTextView.setText(fullTripInfo.getActiveAfter() > 0 ? R.string.home_driver_delayed_user_another_gps : R.string.home_driver_now_user_another_gps);
        updateTripRouteMap(fullTripInfo.getTrip().getRoute());
    }

    private void onTripRequestUpdated(TripRequest request) {
        // The sharing-ride panel is shown only when the request is in the boarded state; a null
        // request hides it.
        setSharingRideLayoutVisibility(request != null && request.getState() == TripRequest.STATE_BOARDED);
        updateTripRequestUi(request);
    }

    private void onWazeConnectionChanged(Boolean isWazeConnected) {
        btnWazeNavigation.setVisibility(isWazeConnected ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the boarded-ride panel, its icon animation, the rate button and the duration row
     * together.
     */
    private void setSharingRideLayoutVisibility(boolean visible) {
        if (visible) {
            rotationAnimator.start();
        } else {
            rotationAnimator.cancel();
        }

        // A panel made INVISIBLE by the drop-off button stays hidden when visible is requested
        // again, so drop-off survives later request updates; hiding sets GONE, which lets the next
        // boarded state show it again.
        if (!(sharingRideLayout.getVisibility() == View.INVISIBLE && visible))
            sharingRideLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        layoutRatePedestrian.setVisibility(visible ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the duration row's space while the ride panel is shown.
        layoutTripDuration.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The panel opens when no app is saved (-1), auto-navigation is off, or the trip started with
     * a delay, and in that case the tracking value is set to in-app navigation. Otherwise the
     * panel is closed.
     */
    private void bindNavigationButton(int navigationChoice, boolean shouldAutoNavigate) {
        if (navigationChoice == -1 || !shouldAutoNavigate || viewModel.tripManager.isTripStartedWithDelay()) {
            thirdPartyNavLayoutView.setVisibility(View.VISIBLE);

            MixPanelTrackingManger.getInstance().updateNavigationValue(ThirdPartyNavigationHelper.NAVIGATION_DRALAVIK);
        } else {
            closeThirdPartyNav();
        }

        // The chosen option gets the dark overlay background and every other option is
        // transparent.
        viewWazeNavigation.setBackgroundResource(navigationChoice == ThirdPartyNavigationHelper.NAVIGATION_WAZE ? R.color.colorBlackOverlay : R.color.colorTransparent);
        viewGoogleNavigation.setBackgroundResource(navigationChoice == ThirdPartyNavigationHelper.NAVIGATION_GOOGLE_MAPS ? R.color.colorBlackOverlay : R.color.colorTransparent);
        viewTomtomNavigation.setBackgroundResource(navigationChoice == ThirdPartyNavigationHelper.NAVIGATION_TOMTOM ? R.color.colorBlackOverlay : R.color.colorTransparent);
        viewDralaVikNavigation.setBackgroundResource(navigationChoice == ThirdPartyNavigationHelper.NAVIGATION_DRALAVIK ? R.color.colorBlackOverlay : R.color.colorTransparent);

        // setChecked calls onCheckedChanged only when the state changes, so binding false onto a
        // checked box also removes the saved choice and rebinds with -1.
        cbSwitchAutomatically.setChecked(shouldAutoNavigate);
    }

    /**
     * The choice is persisted only when auto-navigation is on, but it is always reported to
     * tracking and rebinds the panel.
     */
    private void saveNavigationChoice(int choice, boolean shouldAutoNavigate) {
        if (shouldAutoNavigate) {
            ThirdPartyNavigationHelper.saveNavigationChoice(getContext(), choice, shouldAutoNavigate);
        }

        MixPanelTrackingManger.getInstance().updateNavigationValue(choice);

        bindNavigationButton(choice, shouldAutoNavigate);
    }

    /**
     * The marker is moved before queued actions run, so they see the new position.
     */
    private void onLocationChanged(MarkerLocation markerLocation) {
        updateCurrentLocationMarker(markerLocation);
        executePostponedLocationActions();
    }

    private void executePostponedLocationActions() {
        // The Handler uses the calling thread's looper; posting means the actions run after this
        // update returns rather than inside it.
        Handler handler = new Handler();
        for (Runnable runnable : locationReceivedActions) {
            handler.post(runnable);
        }

        locationReceivedActions.clear();
    }

    void closeThirdPartyNav() {
        // The map click listener lives on the container's map and can fire after unbind has set
        // this field to null.
        if (thirdPartyNavLayoutView == null)
            return;

        thirdPartyNavLayoutView.setVisibility(View.GONE);
        viewModel.update3rdNavDismissed();
    }

    private void updateTripRouteMap(Route route) {
        // Removes the old route so each update leaves one route line on the map.
        if (tripPolyline != null) {
            mapView.removePolyline(tripPolyline);
        }

        tripPolyline = mapView.addPolyline(this, route.getRoutePoints(), getResources().getDimensionPixelSize(R.dimen.d1),
                ContextCompat.getColor(getContext(), R.color.colorPrimary), false, null);
        // The destination flag is placed at the route's last point.
        mapView.addMarker(this, route.getLastPoint(), false, false, 0f, BitmapDescriptorFactory.fromResource(R.drawable.destination_flag),
                null, 0.5f, 1, false, null);
    }

    private void updatePedestrianBoardedUi(boolean isPedestrianBoarded) {
        // The distance row is hidden on every request update and the timer box gets the rounded
        // white background.
        distanceLayout.setVisibility(View.GONE);
        timerLayout.setBackgroundResource(R.drawable.bkg_rect_radius_white_8);
        // Once boarded, the navigation button is hidden and the panel closed.
        if (isPedestrianBoarded) {
            navWithThirdPartyView.setVisibility(View.GONE);
            closeThirdPartyNav();
        }
    }

    private void onLineRewardUpdate(BusLinesTripInteractor.BusLineWrapper busLineWrapper) {
        // A null wrapper hides the progress bar and stops.
        viewLineAwardProgressHolder.setVisibility(busLineWrapper == null ? View.GONE : View.VISIBLE);
        if (busLineWrapper == null)
            return;

        lineAwardProgressView.setBigCircles(busLineWrapper.getBusLine().getWayPointsCount());
        // Steps are checked points plus one; for example, with 2 of 5 waypoints checked the view
        // gets 5 big circles and 3 steps.
        lineAwardProgressView.setProgressSteps(busLineWrapper.getCheckedPointsNumber() + 1);
    }

    /**
     * Handles the combined request info: the request itself is handled by the TripRequest
     * overload, then the boarded UI is set, and with a request present the holder shows the
     * distance from the driver to the pedestrian.
     */
    private void onTripRequestUpdated(RequestFullInfo requestFullInfo) {
        onTripRequestUpdated(requestFullInfo.getRequest());

        boolean isPedestrianBoarded = requestFullInfo.getRequest() != null && requestFullInfo.getRequest().getState() == TripRequest.STATE_BOARDED;

        updatePedestrianBoardedUi(isPedestrianBoarded);

        if (requestFullInfo.getRequest() == null)
            return;

        LatLng pedestrianLatLng = requestFullInfo.getRequest().getPedestrian().getLastKnownLocation();
        tripRequestViewHolder.updateDistance(requestFullInfo.getDriverLoc(), pedestrianLatLng,
                requestFullInfo.getTrip(), requestFullInfo.getDestination());
    }

    private void onRewardTypeUpdated(Integer reason) {
        // 0 is the idle value and is skipped.
        if (reason == 0)
            return;

        showCongratulationsLayout(toRewardReason(reason));
        // Resetting to 0 stops LiveData from showing the same banner again when the value is
        // delivered to a new observer, for example after the view is recreated.
        viewModel.getRewardedTypeLiveData().setValue(0);
        // The system notification is cancelled because the banner now shows the reward.
        notificationsManager.cancelBravoNotification();
    }

    private void showCongratulationsLayout(int reason) {
        // A lottery banner that is already visible is not restarted. Other reasons replace the
        // text and reschedule the hide.
        if (congratulationsLayoutContainer.getVisibility() == View.VISIBLE && reason == REASON_WON_LOTTERY)
            return;

        textViewCongratulationsMessage.setText(toCongratulationString(reason));
        congratulationsLayoutContainer.setVisibility(View.VISIBLE);
        // Removing the pending hide first stops an earlier timer from cutting the new message
        // short.
        congratulationsLayoutContainer.removeCallbacks(hideWonLotteryRunnable);
        // A boarded message stays 13 seconds; every other reason stays 7 seconds.
        congratulationsLayoutContainer.postDelayed(hideWonLotteryRunnable, reason == REASON_PEDESTRAIN_BOAREDED ? 13000 : 7000);
    }

    private void showReroutingMessage(Integer reroutingType) {
        // Only location-update and pedestrian-pickup reroutes show a toast; any other type shows
        // nothing.
        String message = null;
        if (reroutingType == UpdateDriverRouteEvent.REASON_LOCATION_UPDATE) {
            message = getString(R.string.reroute_trip);
        } else if (reroutingType == UpdateDriverRouteEvent.REASON_PICKUP_PEDESTRIAN) {
            message = getString(R.string.reroute_to_pedestrian);
        }

        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Delivered on the main thread by EventBus while the view exists. The reward is passed to the
     * view model, and a system notification is added only when the fragment is not in the
     * foreground.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDriverLotteryRewarded(DriverLotteryRewarded rewardedReason) {
        LogUtils.d(TAG, "onDriverLotteryRewarded: DriverLotteryRewarded: " +rewardedReason.getRewardedType());
        viewModel.updateRewardType(toRewardReason(rewardedReason.getRewardedType()));

        if (!isForeground()) {
            notificationsManager.showBravoNotification(getContext(), rewardedReason.getRewardedType());
        }

        rewardedReason.markStickyHandled();
    }

    /**
     * Plays a sound for a new request and for a cancellation after accepting, then hands every
     * request to the view model.
     */
    @SuppressWarnings("unused")
    public void onLocalEventReceived(TripRequestUpdateEvent event) {
        LogUtils.d(TAG, "onLocalEventReceived: " + event.getRequest());
        event.cancelEventDelivery();
        TripRequest tripRequest = event.getRequest();
        if (tripRequest.getState() == TripRequest.STATE_REQUESTED) {
            notificationsManager.playNotificationAndVibrate(R.raw.request_pedestrian);
        }
        if (tripRequest.getState() == TripRequest.STATE_CANCELED_AFTER_ACCEPTED) {
            notificationsManager.playNotificationAndVibrate(R.raw.request_declined_by_pedestrian);
        }
        viewModel.onRequestUpdated(tripRequest);
    }

    private void onTimeUpdated(DistanceTimeModel distanceTimeModel) {
        // Skipped when detached or hidden because it writes to bound views.
        if (getActivity() == null || !isVisible())
            return;

        timeTextView.setText(distanceTimeModel.getTime());
        // The distance is formatted by calculateDistance.
        disTextView.setText(calculateDistance(distanceTimeModel.getDistance()));
    }

    /**
     * Posted on the congratulations container; it does nothing when the fragment is no longer
     * visible.
     */
    private final Runnable hideWonLotteryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isVisible())
                return;

            onDismissWonLotteryMessage();
        }
    };

    /**
     * Back first closes the navigation panel, then the congratulations banner, and only then falls
     * through to the base class.
     */
    @Override
    public boolean onBackClicked() {
        if (thirdPartyNavLayoutView.getVisibility() == View.VISIBLE) {
            closeThirdPartyNav();
            return true;
        } else if (congratulationsLayoutContainer.getVisibility() == View.VISIBLE) {
            onDismissWonLotteryMessage();
            return true;
        }

        return super.onBackClicked();
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    protected void doAction(@NonNull VMNotification action) {
        super.doAction(action);

        if (ACTION_TO_NAVIGATION_APP.equals(action.getAction())) {
            // The tag is the destination Address, passed to the delayed auto-launch of the saved
            // navigation app.
            startNavigationAppIfNeeded((Address) action.getTag());
        } else if (ACTION_HIDE_PUBLISH_INFO.equals(action.getAction())) {
            publishedInfoViewHolder.hide();
        } else if (ACTION_HIDE_PROPOSITION_VIEWS.equals(action.getAction())) {
            hidePropositionViews(action.getTag(PedestrianDestination.class));
        } else if (ACTION_LOCATE_USER.equals(action.getAction())) {
            onLocateMeClicked();
        } else if (ACTION_HIDE_REQUEST_VIEWS.equals(action.getAction())) {
            // Dismissing the request also removes the pedestrian marker, which recenters the
            // camera on the driver.
            tripRequestViewHolder.dismissView();
            removePedestrianMarker();
        }else if (ACTION_HIDE_REVIEW_VIEWS.equals(action.getAction())) {
            // Hides the rating form and the ride panel and clears the rating inputs.
            layoutSubmitPedestrianRating.setVisibility(View.GONE);
            setSharingRideLayoutVisibility(false);
            rateUserViewHolder.clearViews();
        } else if (ACTION_SHOW_ROUTE_CHANGED.equals(action.getAction())) {
            showReroutingMessage(action.getTag(Integer.class));
        } else if (ACTION_SHOW_BOARDED_DIALOG.equals(action.getAction())) {
            showPedestrianBoardedAlert();
        }
    }

    @Override
    public void showLoading(int type) {
        super.showLoading(type);

        if (type == LOADING_OVERLAY) {
            showLoadingFragment();
        }
    }

    @Override
    public void hideLoading(int type) {
        super.hideLoading(type);

        if (type == LOADING_OVERLAY) {
            hideLoadingFragment();
        }
    }

    /**
     * Shows an expiry dialog naming the pedestrian, then hides the published info and the
     * pedestrian marker.
     */
    private void hidePropositionViews(PedestrianDestination pedestrianDestination) {
        new SingleButtonDialog.Builder(getActivity()).setMessage(getString(R.string.proposition_expired_message, pedestrianDestination.getPedestrian().getFirstName()))
                .setImage(R.drawable.ic_field_invalid_x_red)
                .setButtonBackground(R.drawable.bkg_rect_radius_red_64).show();

        publishedInfoViewHolder.hide();
        removePedestrianMarker();
    }

    private void startNavigationAppIfNeeded(Address destination) {
        // Runs after one second and first checks canChangeUi, because the fragment may have
        // changed state in the meantime.
        new Handler().postDelayed(() -> {
            if (!canChangeUi())
                return;

            int navigationChoice = ThirdPartyNavigationHelper.loadNavigationChoice(getContext());
            boolean shouldAutoNavigate = ThirdPartyNavigationHelper.loadShouldAutoNavigate(getContext());

            // The app is opened only when a saved choice exists (greater than -1) and
            // auto-navigation is saved as on.
            if (getBaseActivity() == null || destination == null || navigationChoice <= -1 || !shouldAutoNavigate)
                return;

            ThirdPartyNavigationHelper.openNavigationApp(getBaseActivity(), destination.getLatLng(), navigationChoice);
        }, 1000);
    }

    private void updateCurrentLocationMarker(MarkerLocation location) {
        // Updates without coordinates are ignored; the marker and camera stay where they are.
        if (location.getLatLng() == null)
            return;

        if (currentLocationMarker == null) {
            currentLocationMarker = mapView.addMarker(this, location.getLatLng(), false, false, location.getBearing(),
                    BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_marker_driver), null);
        } else {
            currentLocationMarker.setRotation(location.getBearing());
            currentLocationMarker.setPosition(location.getLatLng());
        }

        // While following, the camera zoom depends on speed, and it uses the driver's bearing and
        // TILT.
        if (viewModel.autoZoom) {
            mapView.zoomToLocation(location.getLatLng(), getZoomAccordingToSpeed(location.getSpeed()), location.getBearing(), TILT);
        }
    }

    private void updatePedestrianLocation(LatLng latLng, User pedestrian) {
        if (latLng == null)
            return;

        // A new marker gets the pedestrian's first name as its title with the info window shown;
        // later calls only move it. A null pedestrian changes nothing.
        if (pedestrianMarker == null && pedestrian != null) {
            pedestrianMarker = mapView.addMarker(this, latLng, false, false, 0f, BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ped_green),
                    null, 0.5f, 1, false, null);
            pedestrianMarker.setTitle(pedestrian.getFirstName());
            pedestrianMarker.showInfoWindow();
        } else if (pedestrian != null) {
            pedestrianMarker.setPosition(latLng);
        }
    }

    /**
     * Binds the request holder even for null, then acts on the request state: a new request marks
     * the pedestrian and frames both people, boarded switches to the ride UI, and a cancellation
     * removes the marker.
     */
    private void updateTripRequestUi(TripRequest tripRequest) {
        tripRequestViewHolder.onBindView(tripRequest);

        if (tripRequest == null)
            return;

        if (tripRequest.getState() == TripRequest.STATE_REQUESTED) {
            updatePedestrianLocation(tripRequest.getPedestrian().getLastKnownLocation(), tripRequest.getPedestrian());

            if (viewModel.getLastKnowLocation() != null) {
                zoomToPoints(viewModel.getLastKnowLocation(), tripRequest.getPedestrian().getLastKnownLocation());
            } else {
                // Zoom once the driver's location becomes known
                LatLng pedLocation = tripRequest.getPedestrian().getLastKnownLocation();
                // The pedestrian location is captured now; the driver location is read when the
                // queued action finally runs.
                locationReceivedActions.add((Runnable) () -> zoomToPoints(viewModel.getLastKnowLocation(), pedLocation));
            }
        } else if (tripRequest.getState() == TripRequest.STATE_BOARDED) {
            updatePedestrianBoardedUi(true);
            removePedestrianMarker();
        } else if (tripRequest.getState() == TripRequest.STATE_CANCELED || tripRequest.getState() == TripRequest.STATE_CANCELED_AFTER_ACCEPTED) {
            removePedestrianMarker();
        }

        // Sets the ride panel from the request state on every non-null update, so it matches the
        // latest state.
        setSharingRideLayoutVisibility(tripRequest.getState() == TripRequest.STATE_BOARDED);

        // Any non-null request hides the published-trip info.
        publishedInfoViewHolder.hide();
    }

    private void removePedestrianMarker() {
        // The camera recenters on the driver only when a marker was actually removed.
        if (pedestrianMarker != null) {
            mapView.removeMarker(pedestrianMarker);
            pedestrianMarker = null;
            onLocateMeClicked();
        }
    }

    private void showPedestrianBoardedAlert() {
        final SingleButtonDialog alertDialog = new SingleButtonDialog.Builder(getContext()).setMessage(getString(R.string.driver_ped_onboarded)).build();
        alertDialog.show();
        // The boarded dialog closes itself after 5 seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                alertDialog.dismiss();
            }
        }, 5000);
    }

    /**
     * Truncates the value, uses thousands as the integer part and adds one decimal digit only when
     * the remainder exceeds 100. For example, 2350 gives "2.3", 2080 gives "2" and 1100 gives "1".
     */
    public static String calculateDistance(double distanceInPx) {
        int distance = (int) distanceInPx;
        String str = "" + (distance / 1000);
        int remainder = distance % 1000;
        if (remainder > 100)
            str += "." + (remainder / 100);
        return str;
    }

    private void zoomToPoints(LatLng driverLocation, LatLng pedLocation) {
        if (driverLocation == null || pedLocation == null)
            return;

        double distance = MapsUtils.distanceBetween(driverLocation, pedLocation);
        // Beyond 400, the overload that takes the request holder's upper and bottom views is used;
        // closer points are centred at maximum zoom with no bearing.
        if (distance > 400)
            zoomToPoints(mapView, tripRequestViewHolder.getUpperView(), tripRequestViewHolder.getBottomView(), driverLocation, pedLocation);
        else {
            LatLng centerZoom = MapsUtils.centerOf(driverLocation, pedLocation);
            mapView.zoomToLocation(centerZoom, ConstHelper.MAX_ZOOM_LEVEL, 0f);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCancelTripClicked() {
        viewModel.cancelTrip();
    }

    @Override
    public void onOpenMenuClicked() {
        fragmentContainer.onOpenMenuClicked();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRejectRequestClicked(TripRequest tripRequest) {
        viewModel.rejectTripRequest(tripRequest);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onAcceptRequestClicked(TripRequest tripRequest) {
        viewModel.acceptTripRequest(tripRequest);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCancelRequestClicked(TripRequest tripRequest) {
        viewModel.cancelTripRequest(tripRequest);
    }

    @Override
    public void onCallPedClicked(TripRequest tripRequest) {
        // Calls only when a mobile number exists; otherwise a toast explains why.
        if (!TextUtils.isEmpty(tripRequest.getPedestrian().getMobileNumber())) {
            callUser(tripRequest.getPedestrian().getMobileNumber());
        } else {
            Toast.makeText(getContext(), "Pedestrian didn't provide mobile number", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSubmitReviewClicked(TripRequest tripRequest, float rate, String comment) {
        boolean isValid = true;
        // A rating of 0 is rejected with a dialog and nothing is submitted.
        if (rate == 0) {
            isValid = false;
            new AlertDialog.Builder(getContext()).setMessage(R.string.enter_vaild_rate).setPositiveButton(android.R.string.ok, null).show();
        }

        if (!isValid)
            return;

        // The loading fragment is shown before the review is sent with the pedestrian's id.
        showLoadingFragment();
        viewModel.submitReview(tripRequest, tripRequest.getPedestrian().getId(), rate, comment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking deletes the saved app and reopens the panel with nothing selected; checking
        // does nothing until an app is picked.
        if (!isChecked) {
            ThirdPartyNavigationHelper.removeNavigationChoice(getContext());
            bindNavigationButton(-1, false);
        }
    }

    @OnClick(R.id.f_driver_trip_image_location)
    void onLocateMeClicked() {
        // Re-enables following and applies the driver's current location at once rather than
        // waiting for the next update.
        viewModel.autoZoom = true;
        updateCurrentLocationMarker(viewModel.getDriverLocationLiveData().getValue());
    }

    @OnClick(R.id.f_driver_trip_image_gps)
    void onThirdPartyNavClicked() {
       thirdPartyNavLayoutView.setVisibility(View.VISIBLE);
       viewModel.update3rdNavDismissed();
    }

    @OnClick(R.id.f_driver_trip_image_drop_off)
    void onDropOffPedestrianClicked() {
        // INVISIBLE is what setSharingRideLayoutVisibility checks to keep the panel hidden after
        // drop-off.
        sharingRideLayout.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.item_driver_won_lottery_congratulation_close_btn)
    void onDismissWonLotteryMessage() {
        congratulationsLayoutContainer.setVisibility(View.GONE);
    }

    @OnClick({R.id.i_third_party_nav_text_no_thanks, R.id.i_third_party_nav_text_close})
    void onCloseThirdPartyNavClicked(View clickedView) {
        // "No thanks" saves in-app navigation only when auto-navigation is checked; the close
        // button only closes.
        if (clickedView.getId() == R.id.i_third_party_nav_text_no_thanks) {
            boolean shouldAutoNavigate = cbSwitchAutomatically.isChecked();
            if (shouldAutoNavigate) {
                saveNavigationChoice(ThirdPartyNavigationHelper.NAVIGATION_DRALAVIK, shouldAutoNavigate);
            }
        }

        closeThirdPartyNav();
    }

    @OnClick({R.id.i_third_party_nav_image_waze, R.id.f_driver_trip_image_waze})
    void onNavWithWazeClicked() {
        // The choice is saved only when Waze actually started; the checkbox then decides whether
        // it is persisted.
        boolean result = OuiWazeManager.getInstance().navigateToWaze(getActivity(), viewModel.getDestinationLatLng());
        if (!result)
            Toast.makeText(getActivity(), "Can't find Waze app", Toast.LENGTH_LONG).show();
        if (result)
            saveNavigationChoice(ThirdPartyNavigationHelper.NAVIGATION_WAZE, cbSwitchAutomatically.isChecked());
        closeThirdPartyNav();
    }

    @OnClick(R.id.i_third_party_nav_image_google)
    void onNavWithGoogleClicked() {
        // Google Maps is recorded only when it started and auto-navigation is checked.
        boolean started = ThirdPartyNavigationHelper.openGoogleMaps(getBaseActivity(), viewModel.getDestinationLatLng());
        if (started && cbSwitchAutomatically.isChecked())
            saveNavigationChoice(ThirdPartyNavigationHelper.NAVIGATION_GOOGLE_MAPS, cbSwitchAutomatically.isChecked());
        closeThirdPartyNav();
    }

    @OnClick(R.id.i_third_party_nav_image_tomtom)
    void onNavWithTomtomClicked() {
        // The TomTom choice follows the same rule: recorded only when it started and
        // auto-navigation is checked.
        boolean started = ThirdPartyNavigationHelper.openTomtomMaps(getBaseActivity(), viewModel.getDestinationLatLng());
        if (started && cbSwitchAutomatically.isChecked()) {
            saveNavigationChoice(ThirdPartyNavigationHelper.NAVIGATION_TOMTOM, cbSwitchAutomatically.isChecked());
        }
        closeThirdPartyNav();
    }

    @OnClick(R.id.f_driver_trip_rate_pedestrian)
    void onRateUserClicked() {
        // With no current request there is nothing to rate, so the form stays hidden.
        TripRequest request = viewModel.getFullRequestInfoLiveData().getValue().getRequest();
        if (request == null)
            return;
        rateUserViewHolder.bindViews(request, request.getPedestrian());
        layoutSubmitPedestrianRating.setVisibility(View.VISIBLE);
    }

    private float getZoomAccordingToSpeed(float speedInMetersPerSeconds) {
        // Converts m/s to km/h; for example, 20 m/s is 72 km/h, which is above 50 but not above
        // 90, so it gives CAMERA_ZOOM_2_KM.
        float kilometerPerHour = speedInMetersPerSeconds * 3.6f;
        if (kilometerPerHour > 90)
            return CAMERA_ZOOM_4_KM;
        if (kilometerPerHour > 50)
            return CAMERA_ZOOM_2_KM;
        return CAMERA_ZOOM_1_KM;
    }

    private int toCongratulationString(int congratulationType) {
        // Any reason other than bus-line or boarded, including the lottery reason, gets the
        // general driver message.
        switch (congratulationType) {
            case REASON_BUS_LINE_REWARD:
                return R.string.congrats_won_money;

            case REASON_PEDESTRAIN_BOAREDED:
                return R.string.congrats_pedestrian_boarded;

            default:
                return R.string.driver_cong_message;
        }
    }

    /**
     * Maps TripManager reward actions to internal reasons; any unknown action falls back to the
     * boarded reason.
     */
    private int toRewardReason(int rewardType) {
        if (rewardType == TripManager.ACTION_LOTTERY_REWARDED) {
            return REASON_WON_LOTTERY;
        }

        if (rewardType == TripManager.ACTION_HOPIZ_REWARDED) {
            return REASON_PEDESTRAIN_BOAREDED;
        }

        if (rewardType == TripManager.ACTION_BUS_LINE_REWARDED) {
            return REASON_BUS_LINE_REWARD;
        }

        return REASON_PEDESTRAIN_BOAREDED;
    }
}
