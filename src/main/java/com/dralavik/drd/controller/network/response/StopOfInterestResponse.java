/*
 * Converts a stop payload into a StopOfInterest. Gson binds the fields by their Java names,
 * because no SerializedName is used.
 */
package com.dralavik.drd.controller.network.response;

import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.StopOfInterest;

public class StopOfInterestResponse implements ResponseModel<StopOfInterest> {

  private String id;

  private String name;

  private boolean selected;

  private String address;
  private double latitude;
  private double longitude;

  private int attachedUsersCount;

  @Override
  public StopOfInterest toModel() {
    // The flat address and coordinates are wrapped in an Address, with its other constructor
    // arguments null. attachedUsersCount is not carried into the model.
    Address address1 = new Address(null, address, latitude, longitude, null, null);
    return new StopOfInterest(id, name, address1, selected);
  }
}
