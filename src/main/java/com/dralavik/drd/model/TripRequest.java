/*
 * Links a pedestrian User, a driver User and a Trip with an integer state, an optional message and
 * a creation time. It also serves as PreselectedTripData whose request is itself. setTrip keeps
 * driver in step with the trip's driver, while the full constructor and setDriver set them
 * independently. It is parcelled field by field, with the nested Trip written through its own
 * writeToParcel, and equality rests on id alone.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TripRequest implements Parcelable, Cloneable, PreselectedTripData {
    /**
     * State codes 0 to 8 held in state; this class keeps no transition rules, so setState and the
     * constructor accept any int.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_ACCEPTED = 2;
    public static final int STATE_REJECTED = 3;
    public static final int STATE_CANCELED = 4;
    public static final int STATE_CANCELED_AFTER_ACCEPTED = 5;
    public static final int STATE_BOARDED = 6;
    public static final int STATE_EXPIRED = 7;
    public static final int STATE_ARRIVED = 8;

    private String id;
    @State
    private int state;

    private String message;
    private User pedestrian;
    private User driver;
    private Trip trip;

    private long createdOn;

    public TripRequest(String id, int state, String message, User pedestrian, User driver, Trip trip, long createdOn) {
        this.id = id;
        this.state = state;
        this.message = message;
        this.pedestrian = pedestrian;
        this.driver = driver;
        this.trip = trip;
        this.createdOn = createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setDriver(User driver) {
        this.driver = driver;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPedestrian(User pedestrian) {
        this.pedestrian = pedestrian;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "TripRequest(id=" + this.getId() + ", state=" + this.getState() + ", message=" + this.getMessage() + ", pedestrian=" + this.getPedestrian() + ", driver=" + this.getDriver() + ", trip=" + this.getTrip() + ", createdOn=" + this.getCreatedOn() + ")";
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public User getPedestrian() {
        return pedestrian;
    }

    public User getDriver() {
        return driver;
    }

    public Trip getTrip() {
        return trip;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    /**
     * Null-safe: yields null when no trip is set; getDriverId and getPedestrianId behave the same
     * way for their users.
     */
    @Override
    public String getTripId() {
        return trip != null ? trip.getId() : null;
    }

    @Override
    public String getDriverId() {
        return driver != null ? driver.getId() : null;
    }

    public String getPedestrianId() {
        return pedestrian != null ? pedestrian.getId() : null;
    }

    /**
     * Replacing the trip also replaces driver with that trip's driver, or with null when trip is
     * null, so getDriverId follows the new trip.
     */
    public void setTrip(Trip trip) {
        this.trip = trip;
        this.driver = trip == null ? null : trip.getDriver();
    }

    /**
     * Fixed answers for PreselectedTripData: direction is always 0, the request is this object,
     * and it is never a push notification.
     */
    @Override
    public int getDirection() {
        return 0;
    }

    @Override
    public TripRequest getRequest() {
        return this;
    }

    @Override
    public boolean isPushNotification() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TripRequest)) return false;

        TripRequest that = (TripRequest) o;

        // Same rule as Trip: only id decides, and two requests with null ids are equal; hashCode
        // agrees.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @State
    public int getState() {
        return state;
    }

    public @interface State {}

    /**
     * Reads in the exact order writeToParcel writes; the nested Trip is rebuilt through
     * Trip.CREATOR by way of readParcelable.
     */
    protected TripRequest(Parcel in) {
        id = in.readString();
        state = in.readInt();
        message = in.readString();
        pedestrian = in.readParcelable(User.class.getClassLoader());
        driver = in.readParcelable(User.class.getClassLoader());
        trip = in.readParcelable(Trip.class.getClassLoader());
        createdOn = in.readLong();
    }

    public static final Creator<TripRequest> CREATOR = new Creator<TripRequest>() {
        @Override
        public TripRequest createFromParcel(Parcel in) {
            return new TripRequest(in);
        }

        @Override
        public TripRequest[] newArray(int size) {
            return new TripRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(state);
        dest.writeString(message);
        dest.writeParcelable(pedestrian, flags);
        dest.writeParcelable(driver, flags);
        dest.writeParcelable(trip, flags);
        dest.writeLong(createdOn);
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares pedestrian, driver and trip with the
     * original, and changing those objects affects both. Because the class is Cloneable,
     * super.clone does not throw here despite the declared exception.
     */
    @Override
    public TripRequest clone() throws CloneNotSupportedException {
        return (TripRequest) super.clone();
    }
}
