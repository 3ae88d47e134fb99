/*
 * Carries one place as a request body: a direction, country, name, network, address and a latitude
 * and longitude pair, each written by Gson under a key equal to its field name. The constructor is
 * package-private, so outside code builds it through OuiNavitiaPlaceBuilder by chaining setters
 * and finishing with build(), which copies the current values into a new instance.
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a navitia place DTO.
 */
public class OuiNavitiaPlace {
    @SerializedName("direction")
    String direction;

    @SerializedName("country")
    String country;

    @SerializedName("name")
    String name;

    @SerializedName("network")
    String network;

    @SerializedName("address")
    String address;

    /**
     * The coordinates here use the full keys "latitude" and "longitude", as AddressForm does, not
     * the short "lat" and "lng" of LatLngForm.
     */
    @SerializedName("latitude")
    double latitude;

    @SerializedName("longitude")
    double longitude;

    OuiNavitiaPlace(String direction, String country, String name, String network, String address, double latitude, double longitude) {
        this.direction = direction;
        this.country = country;
        this.name = name;
        this.network = network;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static OuiNavitiaPlaceBuilder builder() {
        return new OuiNavitiaPlaceBuilder();
    }

    public static class OuiNavitiaPlaceBuilder {
        private String direction;
        private String country;
        private String name;
        private String network;
        private String address;
        /**
         * Unset coordinates stay 0.0 and are sent as 0.0, since a primitive double cannot be null.
         */
        private double latitude;
        private double longitude;

        OuiNavitiaPlaceBuilder() {
        }

        public OuiNavitiaPlaceBuilder direction(String direction) {
            this.direction = direction;
            return this;
        }

        public OuiNavitiaPlaceBuilder country(String country) {
            this.country = country;
            return this;
        }

        public OuiNavitiaPlaceBuilder name(String name) {
            this.name = name;
            return this;
        }

        public OuiNavitiaPlaceBuilder network(String network) {
            this.network = network;
            return this;
        }

        public OuiNavitiaPlaceBuilder address(String address) {
            this.address = address;
            return this;
        }

        public OuiNavitiaPlaceBuilder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public OuiNavitiaPlaceBuilder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * All seven values are passed by position, and five of them are Strings, so a misordered
         * argument would still compile. Each call creates a fresh instance, so one builder can
         * produce several places.
         */
        public OuiNavitiaPlace build() {
            return new OuiNavitiaPlace(direction, country, name, network, address, latitude, longitude);
        }

        /**
         * Lists every builder field by name, which shows the pending values in a log before
         * build() is called.
         */
        public String toString() {
            return "OuiNavitiaPlace.OuiNavitiaPlaceBuilder(direction=" + this.direction + ", country=" + this.country + ", name=" + this.name + ", network=" + this.network + ", address=" + this.address + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ")";
        }
    }
}
