package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Route implements Parcelable {

    /**
     * Geographic points in order along the path. The first and last points are the route's ends.
     */
    private List<LatLng> routePoints;
    private int duration;
    private int distance;
    private String summary;

    /**
     * Formats duration as seconds. For example, 3725 gives 1 hour and 62 total minutes, so 2
     * remaining minutes, shown as "1 H 02". A value of 300 gives "5 Mins", and 45 gives "45 Secs".
     * An exact hour such as 3600 leaves minutes empty, giving "1 H ".
     */
    public String getDurationString() {

        if (duration >= 60) {

            String minutes = "";
            long totalSecs = duration;
            int hours = (int) (totalSecs / 3600);
            int mins = (int) (totalSecs / 60);
            int remainingMins = mins - (hours * 60);

            if (remainingMins > 0) {
                minutes = remainingMins < 10 ? "0" + remainingMins : remainingMins + "";
            }
            return hours > 0 ? hours + " H " + minutes : mins + " Mins";
        } else {
            return duration + " Secs";
        }
    }

    /**
     * The kilometre value is truncated by integer division, so 1999 shows as "1 KM".
     */
    public String getDistanceString() {
        if (distance < 1000) {
            return distance + " M";
        }
        int km = distance / 1000;
        return km + " KM";
    }

    /**
     * Uses floating-point division without rounding, so 1500 gives "1.5".
     */
    public String getLocalizedDistance() {
        double rndDistance = (getDistance() / 1000.0);
        return rndDistance + "";
    }

    /**
     * Returns null when the list is null or empty, instead of throwing.
     */
    public LatLng getFirstPoint() {
        if (getRoutePoints() != null && getRoutePoints().size() > 0) {
            return getRoutePoints().get(0);
        }
        return null;
    }

    public LatLng getLastPoint() {
        if (getRoutePoints() != null && getRoutePoints().size() > 0) {
            return getRoutePoints().get(getRoutePoints().size() - 1);
        }
        return null;
    }

    public boolean hasRoutePoints() {
        return routePoints != null && routePoints.size() > 0;
    }

    protected Route(Parcel in) {
        routePoints = in.createTypedArrayList(LatLng.CREATOR);
        duration = in.readInt();
        distance = in.readInt();
        summary = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(routePoints);
        dest.writeInt(duration);
        dest.writeInt(distance);
        dest.writeString(summary);
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
