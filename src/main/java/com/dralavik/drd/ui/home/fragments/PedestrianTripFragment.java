/*
 * Shows the home screen while a pedestrian is on a trip: the trip route, a marker at the current
 * location and the bus-line markers, all drawn on a map view supplied by the container activity.
 * The lifecycle sets things up in order. onCreate fetches the TripManager and the last known
 * location. onCreateView binds the views and the address bar. onViewCreated subscribes to location
 * events, and onActivityCreated, once the map is available, draws the route, the marker and the
 * bus lines. Location updates then move the marker. The first fix also zooms the map. Tapping the
 * evaluate-trip view drops off the pedestrian and passes the resulting request to the container.
 * onDestroyView reverses the setup.
 */
package com.dralavik.drd.ui.home.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.events.LocationUpdateEvent;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.home.viewholders.AddressBarViewHolder;
import com.dralavik.drd.ui.home.views.MapView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * home screen displayed when pedestrian on a trip.
 */
@EFragment
public class PedestrianTripFragment extends LocationAwareFragment<PedestrianTripFragment.FragmentContainer> {

    /**
     * The zoom level used every time the map centres on the user.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 12.16f;

    private Unbinder unbinder;

    // UI.
    @BindView(R.id.f_pedestrian_trip_layout_boarded_info)
    View onBoardedInfoLayout;

    private AddressBarViewHolder addressBarViewHolder;

    // Attributes.
    private TripManager tripManager;
    /**
     * Seeded in onCreate and replaced by each location event. It stays null until a location is
     * known, and that null both blocks zooming and marks the next update as the first fix.
     */
    private Location lastKnowLoc;

    private MapView mapView;
    /**
     * Created on the first location and moved on later ones. It is nulled in onDestroyView once
     * the map has been cleared, so a new view adds a fresh marker.
     */
    private Marker currentLocationMarker;
    /**
     * Replaced on every bindTripRoute call so that only one route line is on the map.
     */
    private Polyline tripPolyline;


    /**
     * Provides the container activity with this fragment.
     */
    public interface FragmentContainer extends AddressBarViewHolder.HolderContainer, LocationAwareFragment.FragmentContainer {

        /**
         * Receives the requests that finished with the trip. The evaluate-trip click passes
         * exactly one.
         */
        void onPedTripFinished(TripRequest... tripRequests);

        MapView getMapView();
    }

    /**
     * Returns the PedestrianTripFragment_ subclass, whose overrides post updateAddressText to the
     * main thread and run the view-change notifier.
     */
    public static BaseFragment newInstance() {
        return new PedestrianTripFragment_();
    }

   /*
   Lifecycle.
   */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tripManager = SingletonManager.getInstance(TripManager.class);

        Context context = getContext();
        // May be null if no location has been recorded yet. onActivityCreated and onLocationUpdate
        // both check for that.
        lastKnowLoc = CTLocationManager.getInstance(context).getLastKnownLocation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_pedestrian_trip, container, false);
        unbinder = ButterKnife.bind(this, v);
        // The address bar holder wraps its own sub-view of this layout and reports to the
        // container activity.
        addressBarViewHolder = new AddressBarViewHolder(v.findViewById(R.id.f_pedestrian_trip_layout_address_bar), fragmentContainer);
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        addressBarViewHolder.updateUiState(AddressBarViewHolder.STATE_MY_LOCATION);

        // Registered here and unregistered first thing in onDestroyView, so location events are
        // received only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map belongs to the container. This fragment passes itself when adding its marker and
        // route line and again to clear(this) in onDestroyView.
        mapView = fragmentContainer.getMapView();
        // Must run before drawBusLines, which draws through busLinesMapDrawer.
        createLinesDrawer(mapView);

        // Requires that tripManager already holds the current trip, since the route points are
        // read from it directly.
        bindTripRoute(tripManager.getTrip());

        // With no known location, nothing is drawn or zoomed here. The first location event does
        // both.
        if (lastKnowLoc != null) {
            bindCurrentLocation(lastKnowLoc, lastKnowLoc.getBearing());
            zoomToMyLocation();
        }

        drawBusLines();
    }

    private void drawBusLines() {
        // bus lines.
        EarningRulesManager earningRulesManager = EarningRulesManager.getInstance();
        // When the bus line list is null, no bus markers are drawn.
        if (earningRulesManager.getBusLineList() != null) {
            busLinesMapDrawer.drawBusLinesMarkers(earningRulesManager.getBusLineList());
        }
    }

    private void bindCurrentLocation(Location loc, float bearing) {
        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());

        // The first call adds the marker with the pedestrian icon and returns. Later calls only
        // rotate and move the existing marker.
        if (currentLocationMarker == null) {
            currentLocationMarker = mapView.addMarker(this, latLng, true, false, bearing, BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_marker_ped), null);
            return;
        }

        currentLocationMarker.setRotation(bearing);
        currentLocationMarker.setPosition(latLng);
    }

    private void bindTripRoute(Trip trip) {
        // The old line is removed before a new one is added, so calling this again does not leave
        // a duplicate route.
        if (tripPolyline != null) {
            mapView.removePolyline(tripPolyline);
        }

        // Draws the trip's route points in the primary colour, using the d1_quarter dimension as
        // the line width.
        tripPolyline = mapView.addPolyline(this, trip.getRoutePoints(), getResources().getDimensionPixelSize(R.dimen.d1_quarter),
                ContextCompat.getColor(getContext(), R.color.colorPrimary), false, null);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before the marker is nulled keeps a late location event from adding a
        // marker to a map this fragment is leaving.
        EventBus.getDefault().unregister(this);
        mapView.clear(this);
        currentLocationMarker = null;
        addressBarViewHolder.onUnbindView();
        unbinder.unbind();

        super.onDestroyView();
    }

   /*
   UI stuff.
    */

    @OnClick(R.id.f_pedestrian_trip_image_top_info_close)
    void onCloseOnboardedInfoClicked() {
        // Only hides the boarded-info panel. Nothing in this fragment shows it again.
        onBoardedInfoLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.f_pedestrian_trip_image_locate_me)
    void onLocateMeClicked() {
        zoomToMyLocation();
    }

    private void zoomToMyLocation() {
        // Does nothing until a location is known, so tapping locate-me before the first fix has no
        // effect.
        if (lastKnowLoc != null) {
            LatLng latLng = new LatLng(lastKnowLoc.getLatitude(), lastKnowLoc.getLongitude());
            mapView.zoomToLocation(latLng, DEFAULT_ZOOM_LEVEL, 0);
        }
    }

    @OnClick(R.id.f_pedestrian_trip_layout_evaluate_trip)
    void onEvaluateTripClicked() {
        // The dropped-off request is wrapped in a one-element array to match the container's
        // varargs callback.
        TripRequest[] tripRequests = {tripManager.dropOffPedestrian(getContext())};
        fragmentContainer.onPedTripFinished(tripRequests);
    }

    /**
     * Called from other threads. The PedestrianTripFragment_ override posts it to the main thread,
     * and the null check covers calls made before onCreateView has built the holder.
     */
    @UiThread
    void updateAddressText(String address) {
        if (addressBarViewHolder != null) {
            addressBarViewHolder.updateAddress(address);
        }
    }


   /*
   BaseHomeFragment stuff
    */

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    /*
    notifications.
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationUpdate(LocationUpdateEvent locationUpdateEvent) {

        // Captured before lastKnowLoc is overwritten, so the code can tell whether this event is
        // the first fix.
        boolean withoutLocation = lastKnowLoc == null;

        lastKnowLoc = locationUpdateEvent.getLocation();
        // The bearing comes from the event, not from the Location object.
        bindCurrentLocation(lastKnowLoc, locationUpdateEvent.getBearing());

        if (withoutLocation) {
            /* first location received */
            zoomToMyLocation();
        }
    }
}
