/*
 * Carries one address as a request body, and Gson writes each field under its @SerializedName key,
 * so lat and lng go out as "latitude" and "longitude". The constructor is package-private, so code
 * outside the package gets an instance only through builder(): it chains setters on
 * AddressFormBuilder and then calls build(), which copies the builder's current values once. Unset
 * strings stay null and unset coordinates stay 0.0.
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

public class AddressForm {

    @SerializedName("id")
    String id;

    /**
     * The JSON key is "latitude" while the Java field is lat, so renaming the field leaves the
     * wire format unchanged but renaming the key changes it.
     */
    @SerializedName("latitude")
    double lat;

    @SerializedName("longitude")
    double lng;

    @SerializedName("address")
    String address;

    @SerializedName("label")
    String label;

    @SerializedName("iconName")
    String iconName;

    @SerializedName("zipCode")
    String zipCode;

    @SerializedName("city")
    String city;

    /**
     * Parameters follow the field declaration order, and build() passes its arguments in that same
     * order, so reordering parameters here needs the same change there.
     */
    AddressForm(String id, double lat, double lng, String address, String label, String iconName, String zipCode, String city) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.label = label;
        this.iconName = iconName;
        this.zipCode = zipCode;
        this.city = city;
    }

    public static AddressFormBuilder builder() {
        return new AddressFormBuilder();
    }

    public String getId() {
        return this.id;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public String getAddress() {
        return this.address;
    }

    public String getLabel() {
        return this.label;
    }

    public String getIconName() {
        return this.iconName;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public String getCity() {
        return this.city;
    }

    public static class AddressFormBuilder {
        private String id;
        /**
         * A double left unset is 0.0, which is itself a valid coordinate, so the built form cannot
         * tell a missing latitude from latitude zero.
         */
        private double lat;
        private double lng;
        private String address;
        private String label;
        private String iconName;
        private String zipCode;
        private String city;

        AddressFormBuilder() {
        }

        public AddressFormBuilder id(String id) {
            this.id = id;
            return this;
        }

        public AddressFormBuilder lat(double lat) {
            this.lat = lat;
            return this;
        }

        public AddressFormBuilder lng(double lng) {
            this.lng = lng;
            return this;
        }

        public AddressFormBuilder address(String address) {
            this.address = address;
            return this;
        }

        public AddressFormBuilder label(String label) {
            this.label = label;
            return this;
        }

        public AddressFormBuilder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public AddressFormBuilder zipCode(String zipCode) {
            this.zipCode = zipCode;
            return this;
        }

        public AddressFormBuilder city(String city) {
            this.city = city;
            return this;
        }

        /**
         * Each call makes a new AddressForm from the values held at that moment, so later setter
         * calls on the builder do not alter forms already built.
         */
        public AddressForm build() {
            return new AddressForm(id, lat, lng, address, label, iconName, zipCode, city);
        }

        public String toString() {
            return "AddressForm.AddressFormBuilder(id=" + this.id + ", lat=" + this.lat + ", lng=" + this.lng + ", address=" + this.address + ", label=" + this.label + ", iconName=" + this.iconName + ", zipCode=" + this.zipCode + ", city=" + this.city + ")";
        }
    }
}
