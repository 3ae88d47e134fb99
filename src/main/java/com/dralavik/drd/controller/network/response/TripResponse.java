/*
 * Gson fills this trip payload, and toModel builds a Trip from it. The googleDirections value is
 * kept as a raw JsonElement. Only when it is a JSON object is it parsed a second time, with the
 * app's internal Gson, into a LegResponse, whose toModel supplies the route. The same raw object
 * is also stored on the Trip. The driver payload is required, and a missing createdOn becomes 0.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.controller.network.response.googlemaps.LegResponse;
import com.dralavik.drd.controller.network.retrofit.ApiServices;
import com.dralavik.drd.model.Trip;

import java.util.Date;

public class TripResponse implements ResponseModel<Trip> {
  @SerializedName("id")
  private String id;

  @SerializedName("googlePolyline")
  private String googlePolyline;

  @SerializedName("wazePolyline")
  private String wazePolyline;

  /**
   * Kept as a raw element so that a non-object value, such as null or an array, does not break
   * deserialization of the whole trip.
   */
  @SerializedName("googleDirections")
  private JsonElement googleDirectionsJson;

  @SerializedName("driver")
  private UserResponse driver;

  @SerializedName("endCity")
  private String endCity;

  @SerializedName("endZipCode")
  private String endzipcode;

  @SerializedName("clickable")
  private boolean clickable;

  @SerializedName("tripState")
  private String tripState;

  @SerializedName("pedestrianDestinationId")
  private String pedestrianDestinationId;

  @SerializedName("activeAfter")
  private int activeAfter;

  @SerializedName("createdOn")
  private Date createdOn;
  
  /**
   * Transient, so Gson skips it. It is only set inside toModel, from the raw directions.
   */
  private transient LegResponse directionsResponse;

  /**
   * Returns null when the directions are absent or are not a JSON object, so callers can test this
   * alone before parsing.
   */
  JsonObject getDirectionsResponse() {
    if (googleDirectionsJson == null)
      return null;
    return googleDirectionsJson.isJsonObject() ? googleDirectionsJson.getAsJsonObject() : null;
  }

  @Override
  public Trip toModel() {
    Gson gson = ApiServices.createGsonConverterForInternalUsage();
    Trip trip = new Trip();
    trip.setId(id);
    if (getDirectionsResponse() != null) {
      // Parsing runs only for an object value. Otherwise the route is left unset rather than
      // failing.
      directionsResponse = gson.fromJson(googleDirectionsJson, LegResponse.class);
      trip.setRoute(directionsResponse.toModel());
    }
    trip.setClickable(clickable);
    trip.setTripState(tripState);
    trip.setGoogleDirectionsJson(getDirectionsResponse());
    trip.setGooglePolyline(googlePolyline);
    // The driver must be present, because its toModel is called without a null check.
    trip.setDriver(driver.toModel());
    trip.setWazePolyline(wazePolyline);
    trip.setEndCity(endCity);
    trip.setEndZipCode(endzipcode);
    trip.setActiveAfter(activeAfter);
    // A missing creation date is stored as 0 milliseconds.
    trip.setCreatedOn((createdOn != null) ? createdOn.getTime() : 0);
    trip.setPedDestinationId(pedestrianDestinationId);
    return trip;
  }
}
