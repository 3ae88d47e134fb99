/*
 * Draws bus lines on the map and turns taps on them back into BusLine objects for a listener. Each
 * line becomes a dashed polyline plus, for each waypoint, a dimmed dotted circle and a station
 * pin. drawBusLinesMarkers is the entry point: it removes everything drawn by the previous call,
 * then builds one BusLineMapObject per line and stores it in busLineMapObjects. That list is the
 * state the click handler searches. Every object is added under objectsOwner with
 * linesClickListener attached, and the handler calls busLineClickListener directly, so set it with
 * setBusLineClickListener before taps arrive.
 */
package com.dralavik.drd.ui.home.helper;

import android.content.Context;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dralavik.drd.R;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.BusWayPoint;
import com.dralavik.drd.ui.home.fragments.SimpleMapObjectOwner;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.utils.ColorFactoryUtils;
import com.dralavik.drd.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class BusLinesMapDrawer {

    /**
     * Pixel lengths for the polyline pattern: 80 px drawn, then 15 px skipped, repeating along the
     * line.
     */
    private static final int PATTERN_DASH_LENGTH_PX = 80;
    private static final int PATTERN_GAP_LENGTH_PX = 15;
    private OnBusLineClickListener busLineClickListener;
    private Context context;
    /**
     * One entry per line currently drawn. It is replaced on each draw call and scanned on each
     * click to find the clicked object's BusLine.
     */
    private ArrayList<BusLineMapObject> busLineMapObjects = new ArrayList<>();
    /**
     * Passed unchanged to every MapView add call made by this drawer.
     */
    private Object objectsOwner;
    private MapView mapView;

    public BusLinesMapDrawer(Context context, Object objectsOwner, MapView mapView) {
        this.context = context;
        this.objectsOwner = objectsOwner;
        this.mapView = mapView;
    }

    /**
     * Redraws from scratch. Earlier objects are removed and forgotten before the input is checked,
     * so passing null or an empty list just clears the bus lines from the map.
     */
    public void drawBusLinesMarkers(List<BusLine> busLines) {

        for (BusLineMapObject busLineMapObject : busLineMapObjects)
            busLineMapObject.removeMapObjects(mapView);
        busLineMapObjects.clear();

        if (ListUtils.isEmpty(busLines)) return;

        for (BusLine busLine : busLines) {
            BusLineMapObject busLineMapObject = new BusLineMapObject();

            // Every line is drawn with the same default color resource, resolved again on each
            // pass of the loop.
            int color = ContextCompat.getColor(context, R.color.lines_default_color);

            busLineMapObject.busLine = busLine;

            // A line with no waypoints gets no polyline, so the field stays null, and
            // drawBusLineWayPoints returns two empty lists for it.
            if (!busLine.getWayPoints().isEmpty())
                busLineMapObject.polyline = drawPolyline(mapView, color, busLine);

            Pair<ArrayList<Marker>, ArrayList<Circle>> circlePair = drawBusLineWayPoints(mapView, color, busLine);
            busLineMapObject.markerList = circlePair.first;
            busLineMapObject.circleList = circlePair.second;

            busLineMapObjects.add(busLineMapObject);
        }
    }

    public void setBusLineClickListener(OnBusLineClickListener busLineClickListener) {
        this.busLineClickListener = busLineClickListener;
    }

    /**
     * Vertices follow the waypoint order stored in the BusLine, so the polyline joins stops in
     * that order. The stroke width is a dimension resource converted to pixels, and the dash and
     * gap objects set the pattern.
     */
    private Polyline drawPolyline(MapView mapView, int color, BusLine busLine) {
        if (busLine == null || ListUtils.isEmpty(busLine.getWayPoints()))
            return null;

        ArrayList<LatLng> vertexes = new ArrayList<>(busLine.getWayPointsCount());
        for (BusWayPoint busWayPoint : busLine.getWayPoints())
            vertexes.add(busWayPoint.getPoint());

        return mapView.addPolyline(objectsOwner, vertexes, context.getResources().getDimensionPixelSize(R.dimen.d0_three_quarter), color, true, linesClickListener, true, new Dash(PATTERN_DASH_LENGTH_PX), new Gap(PATTERN_GAP_LENGTH_PX));
    }

    /**
     * Returns markers and circles as a pair of lists in waypoint order. A null line or empty
     * waypoint list yields two empty lists rather than null, so removeMapObjects can always
     * iterate them.
     */
    private Pair<ArrayList<Marker>, ArrayList<Circle>> drawBusLineWayPoints(MapView mapView, int color, BusLine busLine) {
        if (busLine == null || ListUtils.isEmpty(busLine.getWayPoints()))
            return new Pair<>(new ArrayList<>(), new ArrayList<>());

        ArrayList<Marker> markerList = new ArrayList<>(busLine.getWayPoints().size());
        ArrayList<Circle> circleList = new ArrayList<>(busLine.getWayPoints().size());

        for (BusWayPoint wayPoint : busLine.getWayPoints()) {
            // The radius comes from the waypoint. The fill is the line color dimmed with factor
            // 0.3, and the stroke is the full color drawn as dots with 5 px gaps.
            Circle circle = mapView.addCircle(objectsOwner, wayPoint.getPoint(), wayPoint.getRadius(), ColorFactoryUtils.getDimmedColor(color, 0.3f), context.getResources().getDimensionPixelSize(R.dimen.d0_third), color, new Dot(), new Gap(5));
            circleList.add(circle);

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_line_station_pin);
            Marker marker = mapView.addMarker(objectsOwner, wayPoint.getPoint(), false, false, 0f, bitmapDescriptor, linesClickListener, 0.5f, 0.5f, false, null);

            markerList.add(marker);
        }

        return new Pair<>(markerList, circleList);
    }

    /**
     * A single handler shared by every polyline and marker this drawer adds. It maps a clicked
     * object to its line by scanning busLineMapObjects in order.
     */
    private SimpleMapObjectOwner linesClickListener = new SimpleMapObjectOwner() {
        @Override
        public void onPolylineClick(Polyline polyline) {
            super.onPolylineClick(polyline);

            // The base handling runs first. Every entry whose polyline equals the clicked one then
            // fires the listener.
            for (BusLineMapObject busLineMapObject : busLineMapObjects)
                if (polyline.equals(busLineMapObject.polyline))
                    busLineClickListener.onBusLineClicked(busLineMapObject.busLine);
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Stops at the first line whose marker list contains the clicked marker and returns
            // true for it. A marker found in no line gets the base handler's result instead.
            for (BusLineMapObject busLineMapObject : busLineMapObjects) {
                if (ListUtils.contains(busLineMapObject.markerList, marker)) {
                    busLineClickListener.onBusLineClicked(busLineMapObject.busLine);
                    return true;
                }
            }

            return super.onMarkerClick(marker);
        }
    };

    public interface OnBusLineClickListener {
        void onBusLineClicked(BusLine busLine);
    }

    /**
     * Keeps the map objects drawn for one BusLine together, so they can be removed as a group and
     * matched on click.
     */
    public static final class BusLineMapObject {
        BusLine busLine;
        Polyline polyline;
        List<Marker> markerList;
        List<Circle> circleList;

        /**
         * Removes the markers, then the circles, then the polyline from the given map view.
         */
        public void removeMapObjects(MapView mapView) {
            for (Marker marker : markerList) mapView.removeMarker(marker);
            for (Circle circle : circleList) mapView.removeCircle(circle);
            mapView.removePolyline(polyline);
        }
    }
}
