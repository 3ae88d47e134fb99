/*
 * Holds one point of interest from navitia.io and exposes it through the SOI interface, building
 * Address and LatLng views from its stored coordinates. Lombok generates accessors, equals,
 * hashCode, toString and an all-fields constructor, and instances move between Android components
 * either by Parcel or by Java serialization. The Parcel constructor reads the fields in exactly
 * the order that writeToParcel writes them.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Set of interest from navitia.io
 *
 * <p/>
 * POJO with LOMBOK annotations
 */
@Data
@AllArgsConstructor
@Accessors(prefix = "") //set and get functions
public class NavitiaSoi implements Parcelable, SOI, Serializable {
    public static final String ID_UNKNOWN = "ID_UNKNOWN";
    private String id;
    private String direction;
    private String network;
    private String country;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private boolean selected;
    private String color;
    private String code;
    private String textColor;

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
        // Passes null where PedestrianDestination passes its zip code and city, so only the street
        // text and coordinates carry over. A new Address is built on each call.
        return new Address(null, address, latitude, longitude, null, null);
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.direction);
        dest.writeString(this.network);
        dest.writeString(this.country);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // The flag is stored as one byte, 1 or 0, and any non-zero byte is read back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.color);
        dest.writeString(this.code);
        dest.writeString(this.textColor);
    }

    public NavitiaSoi() {
    }

    /**
     * Must read the same types in the same order as writeToParcel. Swapping two string reads would
     * silently exchange fields, and a string/double mismatch shifts every later value.
     */
    protected NavitiaSoi(Parcel in) {
        this.id = in.readString();
        this.direction = in.readString();
        this.network = in.readString();
        this.country = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.selected = in.readByte() != 0;
        this.color = in.readString();
        this.code = in.readString();
        this.textColor = in.readString();
    }

    public static final Parcelable.Creator<NavitiaSoi> CREATOR = new Parcelable.Creator<NavitiaSoi>() {
        @Override
        public NavitiaSoi createFromParcel(Parcel source) {
            return new NavitiaSoi(source);
        }

        @Override
        public NavitiaSoi[] newArray(int size) {
            return new NavitiaSoi[size];
        }
    };
}
