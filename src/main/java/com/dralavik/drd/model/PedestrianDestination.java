/*
 * Describes a pedestrian's destination: coordinates, address parts, a join request id, an
 * activeAfter value, a creation date and the pedestrian User. It converts to LatLng and Address,
 * and it matches other destinations or a Trip by id. Only the id, coordinates, address parts, join
 * request id and activeAfter are parcelled, so createdOn and pedestrian come back null after a
 * Parcel round trip.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * choisir destination - entity of a pedestrian
 *
 */
@Data
@Accessors(prefix = "")
public class PedestrianDestination implements Parcelable {

    private String id;
    private double latitude;
    private double longitude;
    private String address;
    private String zipCode;
    private String city;
    private String joinRequestId;
    private int activeAfter; // active from
    private Date createdOn;
    private User pedestrian;

    public PedestrianDestination() {
    }

    /**
     * Copies the location fields from the Address. The id, joinRequestId, createdOn and pedestrian
     * fields stay null.
     */
    public PedestrianDestination(Address pedDestinationLocation, int activeAfter) {
        this.latitude = pedDestinationLocation.getLatitude();
        this.longitude = pedDestinationLocation.getLongitude();
        this.address = pedDestinationLocation.getAddress();
        this.zipCode = pedDestinationLocation.getZipCode();
        this.city = pedDestinationLocation.getCity();
        this.activeAfter = activeAfter;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Address getAddressObject(){
        return new Address(null, address, latitude, longitude, zipCode, city);
    }

    /**
     * Returns createdOn in epoch milliseconds, or 0 when it is unset, which includes every object
     * rebuilt from a Parcel.
     */
    public long getCreationTime() {
        if (createdOn == null) {
            return 0;
        }
        return createdOn.getTime();
    }

    /**
     * These explicit methods replace the ones Lombok would generate, so identity rests on the id
     * alone. A destination with a null id equals only itself. A Trip counts as equal when its
     * getPedDestinationId matches this id.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }else if(obj instanceof PedestrianDestination){
            return id != null && id.equals(((PedestrianDestination)obj).id);
        }else if(obj instanceof Trip){
            return id != null && id.equals(((Trip)obj).getPedDestinationId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals for non-null ids. With a null id it falls back to the identity hash,
        // in line with being equal only to itself.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        dest.writeString(this.zipCode);
        dest.writeString(this.city);
        dest.writeString(this.joinRequestId);
        dest.writeInt(this.activeAfter);
    }

    /**
     * Reads in the same order that writeToParcel writes, so any change to one side needs the same
     * change to the other.
     */
    protected PedestrianDestination(Parcel in) {
        this.id = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.zipCode = in.readString();
        this.city = in.readString();
        this.joinRequestId = in.readString();
        this.activeAfter = in.readInt();
    }

    public static final Creator<PedestrianDestination> CREATOR = new Creator<PedestrianDestination>() {
        @Override
        public PedestrianDestination createFromParcel(Parcel source) {
            return new PedestrianDestination(source);
        }

        @Override
        public PedestrianDestination[] newArray(int size) {
            return new PedestrianDestination[size];
        }
    };
}
