/*
 * Describes another user shown nearby: id, name, map position, trip, mode, destination and whether
 * they are in the current user's community, passed between Android components as a Parcelable. The
 * Parcel constructor must read the fields in the order writeToParcel writes them. Equality goes by
 * id alone and accepts trips, users, other surrounding users or a bare id string, and hashCode is
 * derived from the same id.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import lombok.Data;

@Data
public class SurroundingUser implements Parcelable {
    private String id;
    private String firstName;
    private String lastName;
    private LatLng latLng;
    private String tripId;
    @Profile.Mode
    private int mode;
    private String destinationId;
    private boolean inMyCommunity;

    public SurroundingUser(String id, String firstName, String lastName, LatLng latLng, String tripId, @Profile.Mode int mode, String destinationId, boolean inMyCommunity){
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.latLng = latLng;
        this.tripId = tripId;
        this.mode = mode;
        this.destinationId = destinationId;
        this.inMyCommunity = inMyCommunity;
    }
    protected SurroundingUser(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        // LatLng is itself Parcelable, and passing its class loader lets the Parcel find that
        // class when rebuilding it.
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        tripId = in.readString();
        mode = in.readInt();
        destinationId = in.readString();
        inMyCommunity = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeParcelable(latLng, flags);
        dest.writeString(tripId);
        dest.writeInt(mode);
        dest.writeString(destinationId);
        dest.writeByte((byte) (inMyCommunity ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SurroundingUser> CREATOR = new Creator<SurroundingUser>() {
        @Override
        public SurroundingUser createFromParcel(Parcel in) {
            return new SurroundingUser(in);
        }

        @Override
        public SurroundingUser[] newArray(int size) {
            return new SurroundingUser[size];
        }
    };

    /*
      Matches trips (by driver), users, surrounding users and plain id strings by id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Trip) {
            // A trip with no driver never matches; otherwise a trip whose driver id is "u1" equals
            // a surrounding user with id "u1".
            return ((Trip) obj).getDriver() != null && ((Trip) obj).getDriver().getId().equals(this.id);
        } else if (obj instanceof User) {
            return ((User) obj).getId().equals(this.id);
        } else if (obj instanceof SurroundingUser) {
            return ((SurroundingUser) obj).id.equals(this.id);
        } else if (obj instanceof  String){
            return obj.equals(this.id);
        } else {
            // Any other type falls back to Object identity.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the id only, as equals does, so two surrounding users with the same id land in
        // the same hash bucket; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
