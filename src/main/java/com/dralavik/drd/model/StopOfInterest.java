package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A stop of a business group's lines. selected tells whether it is on the user's journey.
 * It has no line color or code, so those SOI values are null.
 */
@Data
@AllArgsConstructor
public class StopOfInterest implements SOI {

    private String id;
    private String name;
    /**
     * Null for the fixed destination entry, which then has no LatLng.
     */
    private Address address;
    private boolean selected;

    @Override
    public String getSoiId() {
        return id;
    }

    @Override
    public String getSoiName() {
        return name;
    }

    @Override
    public Address getSoiAddress() {
        return address;
    }

    @Override
    public LatLng getLatLng() {
        return address != null ? address.getLatLng() : null;
    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getTextColor() {
        return null;
    }

    protected StopOfInterest(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(address, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StopOfInterest> CREATOR = new Creator<StopOfInterest>() {
        @Override
        public StopOfInterest createFromParcel(Parcel in) {
            return new StopOfInterest(in);
        }

        @Override
        public StopOfInterest[] newArray(int size) {
            return new StopOfInterest[size];
        }
    };
}
