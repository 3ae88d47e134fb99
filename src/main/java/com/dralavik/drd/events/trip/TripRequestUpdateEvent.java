/*
 * Snapshot of a trip request's state (the request, the trip, both parties' locations, the current
 * user's profile, the partner and the mode) sent as a local broadcast and flattenable to a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * is what Android uses to rebuild instances from a Parcel. Helper methods derive the current
 * user's role from mode and the pedestrian from the request.
 */
package com.dralavik.drd.events.trip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;

import lombok.Value;

@Value
public class TripRequestUpdateEvent extends LocalBroadcastEvent implements Parcelable {
    TripRequest request;
    Trip trip;
    LatLng driverLoc;
    LatLng pedLoc;
    Profile me;
    User partner;
    @Profile.Mode
    int mode;

    /**
     * Any object argument may be null, since each one is written to the Parcel with
     * writeParcelable, which accepts null.
     */
    public TripRequestUpdateEvent(TripRequest tripRequest, Trip trip, LatLng driverLoc, LatLng pedLoc, Profile me, User partner, @Profile.Mode int mode) {
        this.request = tripRequest;
        this.trip = trip;
        this.driverLoc = driverLoc;
        this.pedLoc = pedLoc;
        this.partner = partner;
        this.me = me;
        this.mode = mode;
    }

    // mode 1 is the driver mode
    public boolean isCurrentUserDriver(){
        return mode == Profile.MODE_DRIVER;
    }

    // mode 2 is the pedestrian mode
    public boolean isCurrentUserPedestrian(){
        return mode == Profile.MODE_PEDESTRIAN;
    }

    //region Parcelable
    public static final Creator<TripRequestUpdateEvent> CREATOR = new Creator<TripRequestUpdateEvent>() {
        @Override
        public TripRequestUpdateEvent createFromParcel(Parcel in) {
            return new TripRequestUpdateEvent(in);
        }

        @Override
        public TripRequestUpdateEvent[] newArray(int size) {
            return new TripRequestUpdateEvent[size];
        }
    };


    /**
     * Reads back in exactly the order writeToParcel wrote, because Parcel data carries no field
     * names; swapping two reads would misassign or fail. Each nested type is loaded with its own
     * class loader.
     */
    protected TripRequestUpdateEvent(Parcel in) {
        request = in.readParcelable(TripRequest.class.getClassLoader());
        trip = in.readParcelable(Trip.class.getClassLoader());
        driverLoc = in.readParcelable(LatLng.class.getClassLoader());
        pedLoc = in.readParcelable(LatLng.class.getClassLoader());
        me = in.readParcelable(Profile.class.getClassLoader());
        partner = in.readParcelable(User.class.getClassLoader());
        mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(request, flags);
        dest.writeParcelable(trip, flags);
        dest.writeParcelable(driverLoc, flags);
        dest.writeParcelable(pedLoc, flags);
        dest.writeParcelable(me, flags);
        dest.writeParcelable(partner, flags);
        // Mode is written last as a raw int, matching the final readInt.
        dest.writeInt(mode);
    }
    //endregion

    public User getPedestrian() {
        // Returns null when there is no request instead of throwing.
        return request != null ? request.getPedestrian() : null;
    }

    @Override
    public int describeContents() {
        // A value of 0 declares that the flattened contents hold no file descriptors.
        return 0;
    }
}
