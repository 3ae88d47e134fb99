/*
 * Builds the body for creating a client account in the Money API: an email, a nested subscriber
 * with identity and tax flags, and a nested postal address. The constructor is package-private, so
 * callers outside the package go through the builder, whose build() copies whatever was set and
 * leaves the rest null.
 */
package com.dralavik.drd.controller.network.request.money_api;

import com.google.gson.annotations.SerializedName;

/**
 * Request life cycle:
 * <ol>
 * <li><b>New creation</b>-> Create a client's account inside the Money API</li>
 * </ol>
 */
public class StandardAccountForm {

    String email;
    Subscriber subscriber;
    Address address;

    StandardAccountForm(String email, Subscriber subscriber, Address address) {
        this.email = email;
        this.subscriber = subscriber;
        this.address = address;
    }

    public static StandardAccountFormBuilder builder() {
        return new StandardAccountFormBuilder();
    }

    public static class StandardAccountFormBuilder {
        private Address address;
        private String email;
        private Subscriber subscriber;

        StandardAccountFormBuilder() {
        }

        public StandardAccountFormBuilder address(Address address) {
            this.address = address;
            return this;
        }

        public StandardAccountForm build() {
            return new StandardAccountForm(this.email, this.subscriber, this.address);
        }

        public StandardAccountFormBuilder email(String email) {
            this.email = email;
            return this;
        }

        public StandardAccountFormBuilder subscriber(Subscriber subscriber) {
            this.subscriber = subscriber;
            return this;
        }

        public String toString() {
            return "StandardAccountForm.StandardAccountFormBuilder(email=" + this.email + ", subscriber=" + this.subscriber + ", address=" + this.address + ")";
        }
    }

    /**
     * Postal address part of the body: addressText is written under the key label1, and the other
     * fields under zip_code, city and country.
     */
    public static class Address {
        @SerializedName("label1")
        public String addressText;
        @SerializedName("zip_code")
        public String zipCode;
        @SerializedName("city")
        public String city;
        @SerializedName("country")
        public String country;

        /**
         * The first parameter is stored in addressText, not in a field named address.
         */
        public Address(String address, String zipCode, String city, String country) {
            this.addressText = address;
            this.zipCode = zipCode;
            this.city = city;
            this.country = country;
        }
    }

    /**
     * Identity part of the body: the firstname, lastname and birthdate keys drop the camel case,
     * while nationality keeps its field name.
     */
    public static class Subscriber {
        /**
         * fiscalUs and citizenUs are not constructor parameters, so instances built through the
         * constructor always send false for both.
         */
        @SerializedName("fiscal_us")
        public boolean fiscalUs = false;
        @SerializedName("citizen_us")
        public boolean citizenUs = false;
        @SerializedName("firstname")
        public String firstName;
        @SerializedName("lastname")
        public String lastName;
        public String nationality;
        /**
         * Sent as a plain string with no parsing here, so its format is exactly what the caller
         * passes.
         */
        @SerializedName("birthdate")
        public String birthDate;
        @SerializedName("fiscal_out_france")
        public boolean fiscalOutFrance;
        @SerializedName("birth_city")
        public String birthCity;
        @SerializedName("birth_country")
        public String birthCountry;

        /**
         * Parameter order differs from field order: fiscalOutFrance comes last here, after
         * birthCity and birthCountry.
         */
        public Subscriber(String firstName, String lastName, String nationality, String birthDate,
                          String birthCity, String birthCountry, boolean fiscalOutFrance) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.nationality = nationality;
            this.birthDate = birthDate;
            this.fiscalOutFrance = fiscalOutFrance;
            this.birthCity = birthCity;
            this.birthCountry = birthCountry;
        }
    }
}
