/*
 * Gson fills this pedestrian destination payload, and toModel copies it into a
 * PedestrianDestination. Scalar fields are copied one to one, and the nested pedestrian is
 * converted through its own toModel.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.PedestrianDestination;

import java.util.Date;

public class PedestrianDestinationResponse implements ResponseModel<PedestrianDestination> {
  @SerializedName("id")
  String id;
  @SerializedName("address")
  String address;
  @SerializedName("latitude")
  double latitude;
  @SerializedName("longitude")
  double longitude;
  @SerializedName("zipCode")
  String zipCode;
  @SerializedName("pedestrian")
  UserResponse pedestrian;
  @SerializedName("city")
  String city;
  @SerializedName("joinRequestId")
  String joinRequestId;
  /**
   * Stays 0 when the key is absent, because it is a primitive int.
   */
  @SerializedName("activeAfter")
  int activeAfter;
  @SerializedName("createdOn")
  Date createdOn;

  @Override
  public PedestrianDestination toModel() {
    PedestrianDestination pedestrianDestination = new PedestrianDestination();
    pedestrianDestination.setId(id);
    pedestrianDestination.setLongitude(longitude);
    pedestrianDestination.setLatitude(latitude);
    pedestrianDestination.setAddress(address);
    pedestrianDestination.setZipCode(zipCode);
    pedestrianDestination.setCity(city);
    pedestrianDestination.setJoinRequestId(joinRequestId);
    pedestrianDestination.setActiveAfter(activeAfter);
    pedestrianDestination.setCreatedOn(createdOn);
    // The payload must carry a pedestrian object, because toModel is called on it with no null
    // check, unlike the optional nested objects handled in ProfileResponse.
    pedestrianDestination.setPedestrian(pedestrian.toModel());
    return pedestrianDestination;
  }
}
