/*
 * Maps an address payload with coordinates onto the Address model.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Address;

public class AddressDetailsResponse implements ResponseModel<Address> {

    @SerializedName("address")
    String address;

    @SerializedName("city")
    String city;

    @SerializedName("iconName")
    String iconName;

    @SerializedName("id")
    String id;

    @SerializedName("label")
    String label;

    @SerializedName("latitude")
    double lat;

    @SerializedName("longitude")
    double lng;

    @SerializedName("zipCode")
    String zipCode;


    /**
     * Passes the id, address text, coordinates, zip code and city. iconName and label are read
     * from JSON but are not carried into the model.
     */
    @Override
    public Address toModel() {
        return new Address(id, address, lat, lng, zipCode, city);
    }
}
