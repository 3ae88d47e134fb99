/*
 * Hosts a Google map on the home screen and gives callers one place to add, track and remove
 * markers, circles, custom circles and polylines, move the camera and set listeners. Every add or
 * setting call made before onMapReady is queued as a Runnable that simply repeats the same call.
 * onMapReady replays the queue in order and then tells the FragmentContainer. Each map object is
 * recorded in a list and a lookup map, both keyed to a caller-chosen owner, so clear(owner) can
 * drop one caller's objects. Marker, polyline and info-window events reach the MapObjectOwner
 * stored for that object.
 */
package com.dralavik.drd.ui.home.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dralavik.drd.R;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.home.adapters.OuiMapAdapter;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.widget.lagecy.MapCircle;
import com.dralavik.drd.utils.DeviceUtils;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.MapsCameraHelper;
import com.dralavik.drd.utils.MapsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * for showing map only in home screen
 */
public class MapFragment extends BaseFragment<MapFragment.FragmentContainer> implements OnMapReadyCallback, MapView,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnInfoWindowCloseListener, GoogleMap.OnInfoWindowClickListener {
    /**
     * Holds wrappers in insertion order so clear(owner) can walk every object; must stay in step
     * with objectWrapperMap.
     */
    private List<MapObjectWrapper> mapObjectWrapperList = new ArrayList<>();
    /**
     * Finds the wrapper for a map object in one lookup for removal and event routing; every add
     * and remove updates it together with mapObjectWrapperList.
     */
    private Map<Object, MapObjectWrapper> objectWrapperMap = new HashMap<>();
    @BindView(R.id.i_home_content_view_map)
    com.google.android.gms.maps.MapView mapView;
    /**
     * Null until onMapReady and again after onDestroyView; each public method checks it to choose
     * between acting now and queueing.
     */
    private GoogleMap googleMap;
    /**
     * Calls made before the map was ready, replayed in arrival order by onMapReady and then
     * emptied.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The lifecycle overrides below forward each event to the Google MapView, which needs these
     * calls to manage its own rendering and resources.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field is null once onDestroyView has unbound the views, so the state is saved only
        // while the view exists.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_map, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView must receive onCreate before getMapAsync; onMapReady then arrives later
        // through the callback.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Runs before unbind, which clears the bound mapView field. The tracked lists are only
        // emptied, not removed one by one, because the whole map is being destroyed.
        mapView.onDestroy();
        googleMap = null;
        mapObjectWrapperList.clear();
        objectWrapperMap.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets every listener to this fragment so events can be routed to owners through marker
        // tags or objectWrapperMap.
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnMarkerDragListener(this);
        this.googleMap.setOnPolylineClickListener(this);
        this.googleMap.setOnInfoWindowCloseListener(this);
        this.googleMap.setOnInfoWindowClickListener(this);
        this.googleMap.setInfoWindowAdapter(new OuiMapAdapter(getContext()));
        // googleMap is already set, so each replayed call takes its normal path and cannot add to
        // the list while it is being iterated.
        for (Runnable runnable : pendingActions) {
            runnable.run();
        }
        pendingActions.clear();
        // Called after the replay so the container sees a map that already holds the objects
        // requested earlier.
        fragmentContainer.onMapViewReady();
    }


    @Override
    public Marker addMarker(Object owner, LatLng latLng, boolean animate, boolean draggable,
                            float rotation, @NonNull BitmapDescriptor icon,
                            @Nullable MapObjectOwner mapObjectOwner) {
        // Defaults the anchor to 0.5, 0.5, the centre of the icon.
        return addMarker(owner, latLng, animate, draggable, rotation, icon,
                mapObjectOwner, 0.5F, 0.5F);
    }

    @Override
    public Marker addMarker(Object owner, LatLng latLng, boolean animate, boolean draggable,
                            float rotation, @NonNull BitmapDescriptor icon,
                            @Nullable MapObjectOwner mapObjectOwner,
                            float anchorX, float anchorY) {
        // Defaults to a flat marker with no explicit tag, so the tag becomes mapObjectOwner.
        return addMarker(owner, latLng, animate, draggable, rotation, icon,
                mapObjectOwner, anchorX, anchorY, true, null);
    }

    @Override
    public Marker addMarker(final Object owner,
                            final LatLng latLng,
                            boolean animate,
                            final boolean draggable,
                            final float rotation,
                            @NonNull final BitmapDescriptor icon,
                            @Nullable final MapObjectOwner mapObjectOwner,
                            final float anchorX, final float anchorY,
                            final boolean flat, final Object tag) {
        // A null position is ignored and nothing is queued.
        if (latLng == null) {
            return null;
        }
        // Returns null while queued; the marker created later by the replay is not handed back to
        // this caller.
        if (googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    addMarker(owner, latLng, animate, draggable, rotation, icon, mapObjectOwner, anchorX, anchorY, flat, tag);
                }
            });
            return null;
        }

        MarkerOptions markerOptions = new MarkerOptions().draggable(draggable)
                .position(latLng).rotation(rotation).flat(flat).anchor(anchorX, anchorY);
        if (icon != null) {
            markerOptions.icon(icon);
        }
        Marker marker = googleMap.addMarker(markerOptions);
        // The tag is what the marker click and drag callbacks read. If a non-null tag that is not
        // a MapObjectOwner is passed, those events are not forwarded, though info-window events
        // still are through the wrapper.
        marker.setTag(tag == null ? mapObjectOwner : tag);
        addMapObjectWrapper(owner, marker, mapObjectOwner);
        return marker;
    }


    /**
     * Returns null and queues when the map is not ready; otherwise draws a MapCircle and tracks it
     * with no event listener.
     */
    @Override
    public MapCircle addCustomCircle(final Object owner, final LatLng latLng, final double radius, final int strokeWidth, final int strokeColor) {
        if (this.googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    addCustomCircle(owner, latLng, radius, strokeWidth, strokeColor);
                }
            });
            return null;
        }
        MapCircle mapCircle = new MapCircle(this.googleMap);
        // MapCircle takes stroke color before stroke width, the reverse of this method's parameter
        // order.
        mapCircle.drawCircle(latLng, radius, strokeColor, strokeWidth);
        addMapObjectWrapper(owner, mapCircle, null);
        return mapCircle;
    }

    @Override
    public void removeCustomCircle(MapCircle mapCircle) {
        removeMapObject(mapCircle);
    }

    @Override
    public Circle addCircle(final Object owner, final LatLng latLng,
                            final double radius, final int fillColor,
                            final int strokeWidth, final int strokeColor, PatternItem... pattern) {
        if (googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    addCircle(owner, latLng, radius, fillColor, strokeWidth, strokeColor, pattern);
                }
            });
            return null;
        }

        // Circles are never clickable, so none of these objects produce click events.
        CircleOptions options = new CircleOptions()
                .center(latLng).radius(radius)
                .fillColor(fillColor)
                .strokeColor(strokeColor).strokeWidth(strokeWidth)
                .clickable(false);
        // Applies a dash pattern only when at least one PatternItem is given; otherwise the stroke
        // stays solid.
        if (pattern != null && pattern.length > 0) {
            options = options.strokePattern(Arrays.asList(pattern));
        }
        Circle circle = googleMap.addCircle(options);
        addMapObjectWrapper(owner, circle, null);
        return circle;
    }

    @Override
    public void removeMarker(Marker marker) {
        removeMapObject(marker);
    }

    @Override
    public void removeCircle(Circle circle) {
        removeMapObject(circle);
    }

    /**
     * Removes only objects whose owner is the same instance (compared with ==, not equals).
     */
    @Override
    public void clear(Object owner) {
        if (googleMap == null) {
            pendingActions.clear();
            return;
        }
        int count = mapObjectWrapperList.size();
        // Walks backwards so removing by index does not shift items not yet visited. Example: [A1,
        // B1, A2] with owner A removes index 2, then index 0, leaving [B1].
        for (int i = count - 1; i >= 0; i--) {
            MapObjectWrapper wrapper = mapObjectWrapperList.get(i);
            if (wrapper.owner == owner) {
                wrapper.removeObject();
                mapObjectWrapperList.remove(i);
                objectWrapperMap.remove(wrapper.mapObject);
            }
        }
    }

    /**
     * Animates to the position, or queues the same call until the map is ready.
     */
    @Override
    public void zoomToLocation(final LatLng target, final float zoomLevel, final float bearing, final float tilt) {
        if (googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    zoomToLocation(target, zoomLevel, bearing, tilt);
                }
            });
            return;
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(target)
                .zoom(zoomLevel)
                .bearing(bearing)
                .tilt(tilt)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Map padding shifts the camera centre and controls; it is queued like the other calls if the
     * map is not ready.
     */
    @Override
    public void setPadding(final int left, final int top, final int right, final int bottom) {
        if (googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    setPadding(left, top, right, bottom);
                }
            });
            return;
        }
        googleMap.setPadding(left, top, right, bottom);
    }

    @Override
    public void zoomToLocation(LatLng location, float zoomLevel, float bearing) {
        // Uses a tilt of 0, a straight top-down view.
        zoomToLocation(location, zoomLevel, bearing, 0);
    }

    @Override
    public void zoomToPolyline(Activity activity, List<LatLng> polylinePoints, int mapPadding,
                               float topRatio, float botRatio) {
        zoomToPolyline(activity, polylinePoints, mapPadding, topRatio, botRatio, null);
    }

    @Override
    public void zoomToPolyline(Activity activity, List<LatLng> polylinePoints, int mapPadding,
                               float topRatio, float botRatio, GoogleMap.CancelableCallback callback) {

        // Fits the camera to the polyline's bounds, stretched vertically, with mapPadding as the
        // pixel inset of the bounds update.
        final LatLngBounds bounds = generateBoundsWithPadding(activity,
                polylinePoints, mapPadding, topRatio, botRatio);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapPadding), callback);
    }

    /**
     * Builds the smallest bounds around the points, then widens them north and south by a share of
     * their latitude span. Each share is the ratio divided by the screen height. Example: span
     * 0.02, botRatio 200, topRatio 100, height 2000 gives 0.002 added below and 0.001 added above.
     * Longitude is left as is.
     */
    private LatLngBounds generateBoundsWithPadding(Activity activity,
                                                   List<LatLng> polylinePoints,
                                                   int mapPadding,
                                                   float topRatio,
                                                   float botRatio) {
        float mapHeight = DeviceUtils.getScreenHeight(activity);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // LatLngBounds.Builder.build throws if no point was included, so polylinePoints must not
        // be empty.
        for (LatLng point : polylinePoints)
            builder.include(point);

        final LatLngBounds bounds = builder.build();
        double bottomDist = (bounds.northeast.latitude - bounds.southwest.latitude) * (botRatio / mapHeight);
        double topDist = (bounds.northeast.latitude - bounds.southwest.latitude) * (topRatio / mapHeight);

        LatLng sw = new LatLng(bounds.southwest.latitude - bottomDist, bounds.southwest.longitude);
        LatLng ne = new LatLng(bounds.northeast.latitude + topDist, bounds.northeast.longitude);

        return new LatLngBounds(sw, ne);
    }

    /**
     * Frames two points with a bearing by computing a zoom rather than fitting bounds, because a
     * rotated camera would not fit axis-aligned bounds.
     */
    @Override
    public void zoomToTwoPointsWithBearing(Activity activity, LatLng startPoint,
                                           LatLng destinationPoint, int mapPadding,
                                           float topRatio, float botRatio, float rotation) {

        // Uses the current pixel size of the view, which is 0 before layout.
        final int height = mapView.getHeight();
        final int width = mapView.getWidth();

        List<LatLng> polylinePoints = new ArrayList<>();
        polylinePoints.add(startPoint);
        polylinePoints.add(destinationPoint);

        LatLngBounds bounds = generateBoundsWithPadding(activity,
                polylinePoints, mapPadding, topRatio, botRatio);

        float zoom = MapsCameraHelper.getBoundsZoomLevel(bounds, width, height);
        // Zooms out 2.5 levels from the level that just fits, leaving room after rotation.
        // Example: a fitted level of 15 becomes 12.5.
        zoom -= 2.5F;
        // Uses the plain midpoint of the two coordinates. Example: (10, 20) and (12, 24) give (11,
        // 22).
        LatLng polyLineCenter = new LatLng(
                (startPoint.latitude + destinationPoint.latitude) / 2.0,
                (startPoint.longitude + destinationPoint.longitude) / 2.0);
        // Goes through the three-argument overload, so it is queued if the map is not ready and
        // applies tilt 0.
        zoomToLocation(polyLineCenter, zoom, rotation);

    }

    @Override
    public Polyline addPolyline(final Object owner,
                                final List<LatLng> latLngs,
                                final int width,
                                final int color, final boolean clickable,
                                @Nullable final MapObjectOwner mapObjectOwner,
                                boolean visible,
                                PatternItem... pattern) {
        if (googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    addPolyline(owner, latLngs, width, color, clickable, mapObjectOwner, visible, pattern);
                }
            });
            return null;
        }
        // Geodesic lines follow the earth's curvature, which matters on long routes.
        PolylineOptions lineOptions = new PolylineOptions()
                .width(width)
                .color(color)
                .clickable(clickable)
                .visible(visible)
                .geodesic(true);
        if (pattern != null && pattern.length > 0) {
            lineOptions = lineOptions.pattern(Arrays.asList(pattern));
        }

        // Points are added in list order, which sets the line's drawing direction.
        for (int i = 0; i < latLngs.size(); i++) {
            LatLng latLng = latLngs.get(i);
            lineOptions.add(latLng);
        }
        Polyline polyline = googleMap.addPolyline(lineOptions);

        addMapObjectWrapper(owner, polyline, mapObjectOwner);
        return polyline;
    }



    @Override
    public Polyline addPolyline(final Object owner, final List<LatLng> latLngs, final int width,
                                final int color, final boolean clickable,
                                @Nullable final MapObjectOwner mapObjectOwner) {

        // Defaults to a visible line with no pattern.
        return addPolyline(owner, latLngs, width, color, clickable, mapObjectOwner, true);
    }

    @Override
    public void removePolyline(Polyline polyline) {
        removeMapObject(polyline);
    }


    /**
     * The map has one click listener; replaying a queue that holds several of these calls leaves
     * the last one in place.
     */
    @Override
    public void setOnMapClickListener(final GoogleMap.OnMapClickListener clickListener) {
        if (googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    setOnMapClickListener(clickListener);
                }
            });
            return;
        }
        googleMap.setOnMapClickListener(clickListener);
    }

    @Override
    public void setOnCameraMoveListener(final GoogleMap.OnCameraMoveListener clickListener) {
        if (googleMap == null) {
            pendingActions.add(new Runnable() {
                @Override
                public void run() {
                    setOnCameraMoveListener(clickListener);
                }
            });
            return;
        }
        googleMap.setOnCameraMoveListener(clickListener);
    }
    @Override
    public boolean isMapReady() {
        return googleMap != null;
    }

    /**
     * Returns null instead of a default position while the map is not ready.
     */
    @Override
    public CameraPosition getCameraPosition() {

       return googleMap != null ? googleMap.getCameraPosition() : null;



    }

    /**
     * May return null; callers must check isMapReady first.
     */
    @Override
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Logs radius, width and zoom on each marker tap for debugging only; it does not affect
        // the result.
        LogUtils.d("CurrentRadius", "raduis : " + MapsUtils.getCurrentRadius(googleMap) + "map width : " + MapsUtils.getMapWidthInMeters(googleMap) +" zoom: "+ googleMap.getCameraPosition().zoom );
        // Returning false lets the map run its default tap behaviour of centring and opening the
        // info window; an owner can return true to stop it.
        if (marker.getTag() instanceof MapObjectOwner) {
            return ((MapObjectOwner) marker.getTag()).onMarkerClick(marker);
        }
        return false;
    }

    /**
     * Drag events reach an owner only through the marker tag, not through objectWrapperMap.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        if (marker.getTag() instanceof MapObjectOwner) {
            ((MapObjectOwner) marker.getTag()).onMarkerDragStart(marker);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if (marker.getTag() instanceof MapObjectOwner) {
            ((MapObjectOwner) marker.getTag()).onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (marker.getTag() instanceof MapObjectOwner) {
            ((MapObjectOwner) marker.getTag()).onMarkerDragEnd(marker);
        }
    }

    /**
     * Polyline and info-window events are routed through the wrapper's listener, because polylines
     * carry no tag here. Objects added with no MapObjectOwner are ignored.
     */
    @Override
    public void onPolylineClick(Polyline polyline) {
        MapObjectWrapper mapObjectWrapper = objectWrapperMap.get(polyline);
        if (mapObjectWrapper == null) {
            return;
        }
        if (mapObjectWrapper.listener == null) {
            return;
        }
        mapObjectWrapper.listener.onPolylineClick(polyline);
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        MapObjectWrapper mapObjectWrapper = objectWrapperMap.get(marker);
        if (mapObjectWrapper == null) {
            return;
        }
        if (mapObjectWrapper.listener == null) {
            return;
        }
        mapObjectWrapper.listener.onInfoWindowClosed(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MapObjectWrapper mapObjectWrapper = objectWrapperMap.get(marker);
        if (mapObjectWrapper == null) {
            return;
        }
        if (mapObjectWrapper.listener == null) {
            return;
        }
        mapObjectWrapper.listener.onInfoWindowClicked(marker);
    }

    /**
     * used for adding the map Objects to the List which is in MapFragent
     *
     * @param owner
     * @param object
     * @param mapObjectOwner
     */
    private void addMapObjectWrapper(Object owner, Object object, MapObjectOwner mapObjectOwner) {
        MapObjectWrapper wrapper = new MapObjectWrapper(owner, mapObjectOwner, object);
        mapObjectWrapperList.add(wrapper);
        objectWrapperMap.put(object, wrapper);
    }

    /**
     * used for removing the map objects from the List which is in MapFragent
     *
     * @param object ( Ex: Polyline)
     */
    private void removeMapObject(Object object) {

        MapObjectWrapper wrapper = objectWrapperMap.get(object);
        if (wrapper != null) {
            wrapper.removeObject();
            // The wrapper class does not override equals, so this removes by identity, the entry
            // stored in addMapObjectWrapper.
            mapObjectWrapperList.remove(wrapper);
            objectWrapperMap.remove(object);
        }
    }

    /**
     * Must be implemented by the host for BaseFragment, which uses getFragmentContainerClass to
     * resolve it.
     */
    public interface FragmentContainer {
        /**
         * when the map view is ready
         * perform task to start the process
         */
        void onMapViewReady();
    }

    /**
     * wraps any kind of map object, Ex: Markers , Polylines, together with its owner and listener
     */
    private final static class MapObjectWrapper {
        /**
         * The caller-chosen group key that clear(owner) compares by reference; may be any object.
         */
        private Object owner;
        private Object mapObject;
        /**
         * May be null; then polyline and info-window events for this object are dropped.
         */
        private MapObjectOwner listener;

        public MapObjectWrapper(Object owner, MapObjectOwner listener, Object mapObject) {
            this.owner = owner;
            this.listener = listener;
            this.mapObject = mapObject;
        }

        /**
         * removes the wrapped map object from the map.
         */
        private void removeObject() {
            // Dispatches on the concrete type, because the map object types share no common remove
            // method; any other type is left on the map.
            if (mapObject instanceof Marker) {
                ((Marker) mapObject).remove();
            } else if (mapObject instanceof Polyline) {
                ((Polyline) mapObject).remove();
            } else if (mapObject instanceof Circle) {
                ((Circle) mapObject).remove();
            } else if (mapObject instanceof MapCircle) {
                ((MapCircle) mapObject).remove();
            }
        }
    }

    /**
     * Receives events for objects added with it. Markers find it through their tag; polylines and
     * info windows find it through the wrapper.
     */
    public interface MapObjectOwner {

        boolean onMarkerClick(Marker marker);

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onPolylineClick(Polyline polyline);

        void onInfoWindowClosed(Marker marker);

        void onInfoWindowClicked(Marker marker);

        /**
         * Not called anywhere in this fragment; onMapReady here notifies only the
         * FragmentContainer.
         */
        void onMapReady(GoogleMap googleMap);


    }
}
