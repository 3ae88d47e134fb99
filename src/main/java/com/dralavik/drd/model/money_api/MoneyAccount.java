/*
 * Gson-serializable account payload holding an email, a postal address and subscriber identity
 * data. The nested Address and Subscriber classes map their Java fields to snake_case JSON keys
 * through @SerializedName, and a static helper turns a two-letter country code into the
 * three-letter form the payload uses.
 */
package com.dralavik.drd.model.money_api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoneyAccount implements Serializable {

    public String email;

    public Address address;

    public Subscriber subscriber;

    /**
     * Maps only "CA" to "CAN" and "FR" to "FRA". Any other code, null included, returns null, so
     * callers must handle a missing country. Calling equals on the literal keeps a null argument
     * from throwing.
     */
    public static String toMoneyCountry( String country ) {
        if( "CA".equals( country ) ) {
            return "CAN";
        }
        else if( "FR".equals( country ) ) {
            return "FRA";
        }
        return null;
    }

    /**
     * Serialized with the keys label1, zip_code, city and country. The empty constructor leaves
     * every field null.
     */
    public static class Address implements Serializable {
        @SerializedName("label1")
        @SuppressWarnings("unused")
        public String addressText;

        @SerializedName("zip_code")
        @SuppressWarnings("unused")
        public String zipCode;

        @SerializedName("city")
        @SuppressWarnings("unused")
        public String city;

        @SerializedName("country")
        @SuppressWarnings("unused")
        public String country;

        public Address(String addressText, String zipCode, String city, String country) {
            this.addressText = addressText;
            this.zipCode = zipCode;
            this.city = city;
            this.country = country;
        }

        public Address() {
        }
    }

    /**
     * Identity and tax-residence details of the account holder, written with snake_case keys such
     * as birth_city and fiscal_out_france.
     */
    public static class Subscriber implements Serializable {

        public Subscriber() {
        }

        @SerializedName("firstname")
        @SuppressWarnings("unused")
        public String firstName;

        @SerializedName("lastname")
        @SuppressWarnings("unused")
        public String lastName;

        @SerializedName("birth_city")
        @SuppressWarnings("unused")
        public String birthCity;

        /**
         * citizenUs and fiscalUs are set to false explicitly, and fiscalOutFrance gets the same
         * false through Java's default, so all three booleans start false.
         */
        @SerializedName("citizen_us")
        @SuppressWarnings("unused")
        public boolean citizenUs = false;

        @SerializedName("fiscal_us")
        @SuppressWarnings("unused")
        public boolean fiscalUs = false;

        @SerializedName("fiscal_out_france")
        @SuppressWarnings("unused")
        public boolean fiscalOutFrance;

        @SerializedName("birth_country")
        @SuppressWarnings("unused")
        public String birthCountry;

        @SerializedName("birthdate")
        @SuppressWarnings("unused")
        public String birthDate;

        @SuppressWarnings("unused")
        public String nationality;
    }
}
