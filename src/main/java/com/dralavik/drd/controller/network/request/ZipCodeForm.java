/*
 * Holds a coordinate pair and a zip code, either copied from an Address or left at 0.0, 0.0 and
 * null by the empty constructor.
 */
package com.dralavik.drd.controller.network.request;

import com.dralavik.drd.model.Address;

public class ZipCodeForm {

    double lat;
    double lng;
    String zipCode;

    public ZipCodeForm(Address address) {
        this.lat = address.getLatitude();
        this.lng = address.getLongitude();
        this.zipCode = address.getZipCode();
    }

    public ZipCodeForm() {
    }
}
