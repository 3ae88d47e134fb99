/*
 * Builds a TripRequest from a request-state payload. It converts the nested trip first so that the
 * driver can be taken from it, because the payload carries no driver of its own.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;

import java.util.Date;

public class TripRequestStateResponse implements ResponseModel<TripRequest> {

  @SerializedName("id")
  private String id;
  @SerializedName("requestState")
  private String state;
  @SerializedName("message")
  private String message;
  @SerializedName("createdOn")
  private Date createdOn;
  @SerializedName("pedestrian")
  private UserResponse pedestrian;
  @SerializedName("trip")
  private TripResponse tripResponse;

  @Override
  public TripRequest toModel() {
    // The driver is derived from the converted trip, so a request with no trip has a null driver.
    Trip trip = (tripResponse != null) ? tripResponse.toModel() : null;
    User driver = (trip != null) ? trip.getDriver() : null;
    // The state string is mapped through ParseUtils. A missing pedestrian stays null, and a
    // missing createdOn becomes 0 milliseconds.
    return new TripRequest(id,
            ParseUtils.parseTripRequestState(state),
            message,
            (pedestrian != null) ? pedestrian.toModel() : null,
            driver,
            trip,
            (createdOn != null) ? createdOn.getTime() : 0
            );
  }
}
