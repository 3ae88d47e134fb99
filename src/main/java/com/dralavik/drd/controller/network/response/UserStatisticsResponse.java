/*
 * Holds a user's trip statistics as read from JSON and copies them one-to-one into a
 * UserStatistics model in toModel. All five fields are final and set only by the constructor or by
 * Gson, so an instance does not change after creation. equals, hashCode and toString are written
 * out field by field over the same five values.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.UserStatistics;

public final class UserStatisticsResponse implements ResponseModel<UserStatistics> {

    /**
     * These are primitive fields, so a value missing from the JSON reads as 0 rather than null.
     */
    @SerializedName("numberOfKMsConnected") private final float connectedKms;
    @SerializedName("totalDrivenMinutes") private final int driveTime;

    @SerializedName("numberOfTrips") private final int numOfTrips;
    @SerializedName("numberOfHop") private final int numOfHop;
    @SerializedName("numberOfHopiz") private final int numOfHopiz;

    public UserStatisticsResponse(float connectedKms, int driveTime, int numOfTrips, int numOfHop, int numOfHopiz) {
        this.connectedKms = connectedKms;
        this.driveTime = driveTime;
        this.numOfTrips = numOfTrips;
        this.numOfHop = numOfHop;
        this.numOfHopiz = numOfHopiz;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof UserStatisticsResponse)) return false;
        final UserStatisticsResponse other = (UserStatisticsResponse)o;
        // Float.compare rather than == makes two NaN values equal and tells 0.0f from -0.0f,
        // keeping equals consistent with the floatToIntBits used in hashCode.
        if (Float.compare(this.getConnectedKms(), other.getConnectedKms()) != 0) return false;
        if (this.getDriveTime() != other.getDriveTime()) return false;
        if (this.getNumOfTrips() != other.getNumOfTrips()) return false;
        if (this.getNumOfHop() != other.getNumOfHop()) return false;
        if (this.getNumOfHopiz() != other.getNumOfHopiz()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + value, so objects equal under equals always
        // produce the same hash; int overflow simply wraps around.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + Float.floatToIntBits(this.getConnectedKms());
        result = result * PRIME + this.getDriveTime();
        result = result * PRIME + this.getNumOfTrips();
        result = result * PRIME + this.getNumOfHop();
        result = result * PRIME + this.getNumOfHopiz();
        return result;
    }

    @Override
    public String toString() {
        return "UserStatisticsResponse(connectedKms=" + this.getConnectedKms() + ", driveTime=" + this.getDriveTime() + ", numOfTrips=" + this.getNumOfTrips() + ", numOfHop=" + this.getNumOfHop() + ", numOfHopiz=" + this.getNumOfHopiz() + ")";
    }

    public float getConnectedKms() {
        return this.connectedKms;
    }

    public int getDriveTime() {
        return this.driveTime;
    }

    public int getNumOfTrips() {
        return this.numOfTrips;
    }

    public int getNumOfHop() {
        return this.numOfHop;
    }

    public int getNumOfHopiz() {
        return this.numOfHopiz;
    }

    @Override
    public UserStatistics toModel() {
        // A fresh model is built on every call, so later changes to it never reach this response.
        UserStatistics userStatistics = new UserStatistics();

        userStatistics.setConnectedKms(connectedKms);
        userStatistics.setDriveTime(driveTime);
        userStatistics.setNumOfHop(numOfHop);
        userStatistics.setNumOfHopiz(numOfHopiz);
        userStatistics.setNumOfTrips(numOfTrips);

        return userStatistics;
    }
}
