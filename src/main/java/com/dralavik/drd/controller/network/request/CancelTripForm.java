/*
 * Carries a trip id, two polyline strings and a nested ZipCodeForm as a request body. Gson writes
 * tripId under the key "id" and serializes zipLocation as a nested object using ZipCodeForm's own
 * field mapping. Instances come from CancelTripFormBuilder, whose build() copies the four current
 * values into a new form.
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

public class CancelTripForm {

    /**
     * The Java name tripId differs from the JSON key "id", so anything reading the JSON must look
     * for "id".
     */
    @SerializedName("id")
    String tripId;

    @SerializedName("googlePolyline")
    String googlePolyline;

    @SerializedName("wazePolyline")
    String wazePolyline;

    @SerializedName("zipLocation")
    ZipCodeForm zipLocation;

    CancelTripForm(String tripId, String googlePolyline, String wazePolyline, ZipCodeForm zipLocation) {
        this.tripId = tripId;
        this.googlePolyline = googlePolyline;
        this.wazePolyline = wazePolyline;
        this.zipLocation = zipLocation;
    }

    public static CancelTripFormBuilder builder() {
        return new CancelTripFormBuilder();
    }

    public static class CancelTripFormBuilder {
        private String tripId;
        private String googlePolyline;
        private String wazePolyline;
        private ZipCodeForm zipLocation;

        CancelTripFormBuilder() {
        }

        public CancelTripFormBuilder tripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        public CancelTripFormBuilder googlePolyline(String googlePolyline) {
            this.googlePolyline = googlePolyline;
            return this;
        }

        public CancelTripFormBuilder wazePolyline(String wazePolyline) {
            this.wazePolyline = wazePolyline;
            return this;
        }

        public CancelTripFormBuilder zipLocation(ZipCodeForm zipLocation) {
            this.zipLocation = zipLocation;
            return this;
        }

        /**
         * The same ZipCodeForm object held by the builder is stored in the form, not a copy. Both
         * polyline arguments are Strings placed next to each other, so swapping them would still
         * compile.
         */
        public CancelTripForm build() {
            return new CancelTripForm(tripId, googlePolyline, wazePolyline, zipLocation);
        }

        public String toString() {
            return "CancelTripForm.CancelTripFormBuilder(tripId=" + this.tripId + ", googlePolyline=" + this.googlePolyline + ", wazePolyline=" + this.wazePolyline + ", zipLocation=" + this.zipLocation + ")";
        }
    }
}
