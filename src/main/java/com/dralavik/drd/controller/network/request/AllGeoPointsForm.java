/*
 * Builds one combined location request whose requestType field lists, joined by commas, the
 * actions the server should perform; which actions appear depends on which builder fields are set.
 * Builder.build() computes that string, stores it back on the builder and then copies every
 * builder field into the immutable form. hasRequestStatusUpdate and hasSurroundingUsersUpdates
 * read the computed string back to tell callers which results were asked for. The two transient
 * flags stay on the object for local use, but Gson skips transient fields, so they never appear in
 * the JSON.
 */
package com.dralavik.drd.controller.network.request;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ProtocolConst;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@SuppressWarnings("WeakerAccess")
@EqualsAndHashCode
@Getter
public final class AllGeoPointsForm {
    /**
     * These token names appear only inside requestType, and build() appends them in a fixed order.
     */
    private static final String UPDATE_MY_LOCATION = "UPDATE_MY_LOCATION";
    private static final String GET_SURROUNDING_USERS = "GET_SURROUNDING_USERS";
    private static final String GET_PARTNER_LOCATION = "GET_PARTNER_LOCATION";
    private static final String GET_TRIP_STATUS = "GET_TRIP_STATUS";
    private static final String SEARCH_TRIP = "SEARCH_TRIP";

    @SerializedName("currentLocation")
    public final LatLngForm latLngForm;

    @SerializedName("surroundingUserRadius")
    public final String surroundingUserRadius;

    @SerializedName("partnerId")
    public final String partnerId;

    @SerializedName("pedestrianId")
    public final String pedestrianId;

    @SerializedName("tripId")
    public final String tripId;

    @SerializedName("requestType")
    public final String requestType;

    @SerializedName("appStatus")
    public final boolean appStatus;

    @SerializedName("pedDestinationId")
    public final String destinationId;

    /**
     * Being transient keeps searchTrips out of the JSON, so the server learns of it only through
     * the SEARCH_TRIP token in requestType.
     */
    private final transient boolean searchTrips;

    private final transient boolean callRestoreTripData;

    private AllGeoPointsForm(Builder builder) {
        this.latLngForm = builder.latLngForm;
        this.surroundingUserRadius = builder.surroundingUserRadius;
        this.partnerId = builder.partnerId;
        this.pedestrianId = builder.pedestrianId;
        this.tripId = builder.tripId;
        this.requestType = builder.requestType;
        this.searchTrips = builder.searchTrips;
        this.destinationId = builder.destinationId;
        this.callRestoreTripData = builder.callRestoreTripData;
        this.appStatus = builder.appStatus;
    }

    public boolean hasRequestStatusUpdate() {
        // This is a substring check, not a split on commas: for
        // "UPDATE_MY_LOCATION,GET_TRIP_STATUS" it returns true, and a null requestType returns
        // false.
        return this.requestType != null && this.requestType.contains(GET_TRIP_STATUS);
    }

    public boolean isCallRestoreTripData() {
        return callRestoreTripData;
    }

    public boolean hasSurroundingUsersUpdates() {
        return this.requestType != null && this.requestType.contains(GET_SURROUNDING_USERS);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns the builder so calls can be chained, and the getters let a caller
     * inspect pending values before calling build().
     */
    public static final class Builder {
        private LatLngForm latLngForm;
        private String surroundingUserRadius;
        private String partnerId;
        private String pedestrianId;
        private String tripId;
        /**
         * requestType has no setter, and build() overwrites it on every call, so any earlier value
         * is discarded.
         */
        private String requestType;
        /**
         * destinationId, pedestrianId, callRestoreTripData and appStatus are copied into the form
         * but add no token to requestType.
         */
        private String destinationId;
        private boolean searchTrips;
        private boolean callRestoreTripData;
        private boolean appStatus;

        public LatLngForm getLatLngForm() {
            return latLngForm;
        }

        public String getSurroundingUserRadius() {
            return surroundingUserRadius;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPedestrianId() {
            return pedestrianId;
        }

        public String getTripId() {
            return tripId;
        }

        public String getRequestType() {
            return requestType;
        }

        public String getDestinationId() {
            return destinationId;
        }

        public boolean isSearchTrips() {
            return searchTrips;
        }

        public boolean isCallRestoreTripData() {
            return callRestoreTripData;
        }

        public boolean isAppStatus() {
            return appStatus;
        }

        public Builder latLngForm(LatLngForm latLngForm) {
            this.latLngForm = latLngForm;
            return this;
        }

        public Builder surroundingUserRadius(String surroundingUserRadius) {
            this.surroundingUserRadius = surroundingUserRadius;
            return this;
        }

        public Builder partnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public Builder pedestrianId(String pedestrianId) {
            this.pedestrianId = pedestrianId;
            return this;
        }

        public Builder destinationId(String destinationId) {
            this.destinationId = destinationId;
            return this;
        }

        public Builder tripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        public Builder searchTrip(boolean searchTrips) {
            this.searchTrips = searchTrips;
            return this;
        }

        public Builder callRestoreTripData(boolean callRestoreTripData) {
            this.callRestoreTripData = callRestoreTripData;
            return this;
        }

        public Builder appStatus(boolean appStatus) {
            this.appStatus = appStatus;
            return this;
        }

        public AllGeoPointsForm build() {
            // Each token is appended with a trailing comma, in a fixed order. For example, with
            // latLngForm set, surroundingUserRadius "500" and tripId "t1", the string becomes
            // "UPDATE_MY_LOCATION,GET_SURROUNDING_USERS,GET_TRIP_STATUS,".
            StringBuilder builder = new StringBuilder();
            if (this.latLngForm != null) {
                builder.append(UPDATE_MY_LOCATION);
                builder.append(ProtocolConst.COMMA);
            }
            // TextUtils.isEmpty treats both null and "" as unset, so an empty string adds no
            // token.
            if (!TextUtils.isEmpty(this.surroundingUserRadius)) {
                builder.append(GET_SURROUNDING_USERS);
                builder.append(ProtocolConst.COMMA);
            }
            if (!TextUtils.isEmpty(this.partnerId)) {
                builder.append(GET_PARTNER_LOCATION);
                builder.append(ProtocolConst.COMMA);
            }
            if (!TextUtils.isEmpty(this.tripId)) {
                builder.append(GET_TRIP_STATUS);
                builder.append(ProtocolConst.COMMA);
            }
            if (this.searchTrips) {
                builder.append(SEARCH_TRIP);
                builder.append(ProtocolConst.COMMA);
            }

            // This drops the trailing comma, turning the example into
            // "UPDATE_MY_LOCATION,GET_SURROUNDING_USERS,GET_TRIP_STATUS". If no token was added,
            // the builder is empty, the index is -1 and deleteCharAt throws
            // StringIndexOutOfBoundsException. At least one of latLngForm, surroundingUserRadius,
            // partnerId, tripId or searchTrips must therefore be set.
            builder.deleteCharAt(builder.length() - 1);
            this.requestType = builder.toString();

            // The form is created only after requestType is assigned, because the constructor
            // copies it from the builder; creating it earlier would copy a stale or null value.
            return new AllGeoPointsForm(this);
        }
    }
}
