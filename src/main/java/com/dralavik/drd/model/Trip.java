/*
 * Holds one trip with its identity, state flags, driver, addresses and several alternative
 * encodings of the route geometry, and carries it between Android components as a Parcelable.
 * getRoutePoints takes the first geometry available in a fixed priority: Waze points, then Google
 * points, then the decoded Google polyline, then the Route. setRoutePoints writes back into the
 * matching slot. setDriverFar also clears clickable, and shouldDriverBeMoving compares the clock
 * with createdOn plus the activeAfter delay. The Parcel constructor and writeToParcel must list
 * fields in the same order, and equality and hashing use only id.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.dralavik.drd.controller.helper.ConstHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Trip implements Parcelable {
    public static final String STATE_ACTIVE = "ACTIVE";
    public static final String STATE_ENDED_MANUALLY = "ENDED_MANUALLY";

    /**
     * Integer finish-reason codes 1 to 5; no method of this class stores or checks them.
     */
    public static final int FINISH_REASON_REACHED_DESTINATION = 1;
    public static final int FINISH_REASON_CANCELLED = 2;
    public static final int FINISH_REASON_INACTIVE = 3;
    public static final int FINISH_REASON_PROPOSITION_EXPIRED = 4;
    public static final int FINISH_REASON_PROPOSITION_CANCELLED = 5;

    private String id;
    private boolean clickable;
    /**
     * Apart from the parcel, this is set only through setDriverFar, which also forces clickable
     * off while it is true.
     */
    private boolean isDriverFar;
    private User driver;
    private Route route;
    private String tripState;
    /**
     * Not written to the parcel, so a Trip rebuilt from a Parcel has this field null.
     */
    private JsonObject googleDirectionsJson;
    private String wazePolyline;
    private String googlePolyline;

    /**
     * Decoded route points, marked transient so Java serialization skips them. wazePolylinePoints
     * is refilled by setWazePolyline and is carried in the parcel, while googlePolylinePoints is
     * not parcelled and is null after unparcelling.
     */
    private transient List<LatLng> wazePolylinePoints;
    private transient List<LatLng> googlePolylinePoints;
    /**
     * Starts as an empty list rather than null, so hasSoiIntersections is false until entries are
     * added; a setter or the parcel can still make it null.
     */
    private ArrayList<SOI> intersectionSois = new ArrayList<>();

    private String endCity;
    private String endZipCode;

    private String pedDestinationId;

    /**
     * Delay in minutes after createdOn before the driver is expected to move; createdOn is in
     * epoch milliseconds, and both are read by shouldDriverBeMoving.
     */
    private int activeAfter;
    private long createdOn;

    private Address source;
    private Address destination;

    public void setActiveAfter(int activeAfter) {
        this.activeAfter = activeAfter;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setDestination(Address destination) {
        this.destination = destination;
    }

    public void setDriver(User driver) {
        this.driver = driver;
    }

    public void setEndCity(String endCity) {
        this.endCity = endCity;
    }

    public void setEndZipCode(String endZipCode) {
        this.endZipCode = endZipCode;
    }

    public void setGoogleDirectionsJson(JsonObject googleDirectionsJson) {
        this.googleDirectionsJson = googleDirectionsJson;
    }

    public void setGooglePolyline(String googlePolyline) {
        this.googlePolyline = googlePolyline;
    }

    public void setGooglePolylinePoints(List<LatLng> googlePolylinePoints) {
        this.googlePolylinePoints = googlePolylinePoints;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntersectionSois(ArrayList<SOI> intersectionSois) {
        this.intersectionSois = intersectionSois;
    }

    public void setPedDestinationId(String pedDestinationId) {
        this.pedDestinationId = pedDestinationId;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setSource(Address source) {
        this.source = source;
    }

    public void setTripState(String tripState) {
        this.tripState = tripState;
    }

    /**
     * Sets the points without touching wazePolyline, so the stored string and these points can
     * then differ.
     */
    public void setWazePolylinePoints(List<LatLng> wazePolylinePoints) {
        this.wazePolylinePoints = wazePolylinePoints;
    }

    @Override
    public String toString() {
        // Includes the raw directions JSON and whole point lists, so the output can be very long.
        return "Trip(id=" + this.getId() + ", clickable=" + this.isClickable() + ", isDriverFar=" + this.isDriverFar() + ", driver=" + this.getDriver() + ", route=" + this.getRoute() + ", tripState=" + this.getTripState() + ", googleDirectionsJson=" + this.getGoogleDirectionsJson() + ", wazePolyline=" + this.getWazePolyline() + ", googlePolyline=" + this.getGooglePolyline() + ", wazePolylinePoints=" + this.getWazePolylinePoints() + ", googlePolylinePoints=" + this.getGooglePolylinePoints() + ", intersectionSois=" + this.getIntersectionSois() + ", endCity=" + this.getEndCity() + ", endZipCode=" + this.getEndZipCode() + ", pedDestinationId=" + this.getPedDestinationId() + ", activeAfter=" + this.getActiveAfter() + ", createdOn=" + this.getCreatedOn() + ", source=" + this.getSource() + ", destination=" + this.getDestination() + ")";
    }

    public Trip() {}

    public String getId() {
        return id;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isDriverFar() {
        return isDriverFar;
    }

    public User getDriver() {
        return driver;
    }

    public Route getRoute() {
        return route;
    }

    public String getTripState() {
        return tripState;
    }

    public JsonObject getGoogleDirectionsJson() {
        return googleDirectionsJson;
    }

    public String getWazePolyline() {
        return wazePolyline;
    }

    public String getGooglePolyline() {
        return googlePolyline;
    }

    public List<LatLng> getWazePolylinePoints() {
        return wazePolylinePoints;
    }

    public List<LatLng> getGooglePolylinePoints() {
        return googlePolylinePoints;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side must
     * be added at the same position in the other, or every later read shifts.
     */
    protected Trip(Parcel in) {
        id = in.readString();
        clickable = in.readByte() != 0;
        isDriverFar = in.readByte() != 0;
        driver = in.readParcelable(User.class.getClassLoader());
        route = in.readParcelable(Route.class.getClassLoader());
        tripState = in.readString();
        wazePolyline = in.readString();
        googlePolyline = in.readString();
        // Yields null when a null list was written, so getRoutePoints then falls through to the
        // next source.
        wazePolylinePoints = in.createTypedArrayList(LatLng.CREATOR);
        // Unchecked cast; writeToParcel stores this field as an ArrayList<SOI> through
        // writeSerializable.
        intersectionSois = (ArrayList<SOI>) in.readSerializable();
        endCity = in.readString();
        endZipCode = in.readString();
        activeAfter = in.readInt();
        createdOn = in.readLong();
        source = in.readParcelable(Address.class.getClassLoader());
        destination = in.readParcelable(Address.class.getClassLoader());
        pedDestinationId = in.readString();
    }

    public ArrayList<SOI> getIntersectionSois() {
        return intersectionSois;
    }

    public String getEndCity() {
        return endCity;
    }

    public String getEndZipCode() {
        return endZipCode;
    }

    public String getPedDestinationId() {
        return pedDestinationId;
    }

    public int getActiveAfter() {
        return activeAfter;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public Address getSource() {
        return source;
    }

    public Address getDestination() {
        return destination;
    }

    /**
     * Returns the first non-null geometry in priority order. With no Waze or Google points but a
     * non-empty googlePolyline, each call decodes the string afresh into a new list, so edits to
     * that list are not kept. With nothing set at all, the result is null.
     */
    public List<LatLng> getRoutePoints() {
        if (wazePolylinePoints != null)
            return wazePolylinePoints;
        if (googlePolylinePoints != null)
            return googlePolylinePoints;
        if (!TextUtils.isEmpty(googlePolyline))
            return PolyUtil.decode(googlePolyline);
        if (route != null)
            return route.getRoutePoints();
        return null;
    }

    /**
     * Stores the points in the slot getRoutePoints would read. That is the Waze points if already
     * present, else the Google points when a Google polyline string exists (these then outrank the
     * string), else the Route. If none applies, the points are not stored.
     */
    public void setRoutePoints(List<LatLng> routePoints) {
        if (wazePolylinePoints != null)
            wazePolylinePoints = routePoints;
        else if (!TextUtils.isEmpty(googlePolyline))
            googlePolylinePoints = routePoints;
        else if (route != null)
            route.setRoutePoints(routePoints);
    }

    /**
     * Keeps the encoded string and its decoded points in step; a null or empty string clears the
     * points, so getRoutePoints falls through to the Google sources.
     */
    public void setWazePolyline(String wazePolyline) {
        this.wazePolyline = wazePolyline;
        if (wazePolyline != null && !wazePolyline.equals(""))
            wazePolylinePoints = PolyUtil.decode(wazePolyline);
        else
            wazePolylinePoints = null;
    }

    /**
     * Null-safe: returns null when no driver is set, otherwise the driver's last known location.
     */
    public LatLng getDriverLocation() {
        if (driver == null)
            return null;
        return driver.getLastKnownLocation();
    }

    /**
     * clickable can only be turned off here. With clickable true, setDriverFar(true) makes it
     * false, and a later setDriverFar(false) leaves it false until setClickable(true) is called.
     */
    public void setDriverFar(boolean driverFar) {
        isDriverFar = driverFar;
        clickable &= !isDriverFar;
    }

    /**
     * True when both fields are non-null; empty strings still count as present.
     */
    public boolean hasPostalAddress() {
        return endZipCode != null && endCity != null;
    }

    public boolean hasSoiIntersections() {
        return intersectionSois != null && intersectionSois.size() > 0;
    }

    /**
     * The Calendar objects serve only as millisecond holders; the check is strictly greater than
     * createdOn plus activeAfter minutes. Example: activeAfter 0 makes it true as soon as the
     * clock passes createdOn.
     */
    public boolean shouldDriverBeMoving() {
        Calendar now = Calendar.getInstance();
        Calendar shouldBeActive = Calendar.getInstance();
        // activeAfter is in minutes
        shouldBeActive.setTimeInMillis(createdOn + activeAfter * ConstHelper.MINUTE_IN_MILLI);
        return now.getTimeInMillis() > shouldBeActive.getTimeInMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Trip)) return false;
        Trip trip = (Trip) o;
        // Identity is id alone: trips with the same id are equal whatever their other fields, and
        // two trips with null ids are equal to each other; hashCode follows the same rule.
        return id != null ? id.equals(trip.id) : trip.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Required by Parcelable to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match Trip(Parcel). driver, route, source and destination go through
     * writeParcelable, so those types must be Parcelable. intersectionSois goes through
     * writeSerializable, so each SOI must be Serializable or writing throws.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (clickable ? 1 : 0));
        dest.writeByte((byte) (isDriverFar ? 1 : 0));
        dest.writeParcelable(driver, flags);
        dest.writeParcelable(route, flags);
        dest.writeString(tripState);
        dest.writeString(wazePolyline);
        dest.writeString(googlePolyline);
        dest.writeTypedList(wazePolylinePoints);
        dest.writeSerializable(intersectionSois);
        dest.writeString(endCity);
        dest.writeString(endZipCode);
        dest.writeInt(activeAfter);
        dest.writeLong(createdOn);
        dest.writeParcelable(source, flags);
        dest.writeParcelable(destination, flags);
        dest.writeString(pedDestinationId);
    }

    public @interface FinishReason {}
}
