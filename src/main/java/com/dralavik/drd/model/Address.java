package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A located address. Lombok adds accessors, equality over all six fields (used to find duplicates
 * in lists), and a constructor taking them in declaration order: id, address, latitude,
 * longitude, zipCode, city. A null id means the server does not know the address yet.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Address implements Parcelable {

    public static final int ADDRESS_TYPE_HOME = 1;
    public static final int ADDRESS_TYPE_WORK = 2;

    private String id;
    private String address;
    private double latitude;
    private double longitude;
    private String zipCode;
    private String city;

    /**
     * A new address (no id) at the place, with city and zip code taken from the geocoded details
     * when there are any.
     */
    public static Address createAddressObject(Place place, @Nullable Address details) {
        LatLng latLng = place.getLatLng();
        return new Address(null, place.getAddress(), latLng.latitude, latLng.longitude,
                details != null ? details.getZipCode() : null, details != null ? details.getCity() : null);
    }

    /**
     * Same as createAddressObject, keeping the place id as the address id.
     */
    public static Address createAddressWithId(Place place, @Nullable Address details) {
        Address address = createAddressObject(place, details);
        address.setId(place.getId());
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    protected Address(Parcel in) {
        id = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        zipCode = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(zipCode);
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Home is 1; callers treat any other value as work.
     */
    @IntDef({ADDRESS_TYPE_HOME, ADDRESS_TYPE_WORK})
    public @interface AddressType {
    }
}
