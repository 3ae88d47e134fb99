/*
 * Gson-mapped purchase result holding the updated user payload and a message, exposed through two
 * getters. The caller converts the payload with toModel.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;

public class PurchaseItemResponse {
  @SerializedName("user")
  ProfileResponse profileResponse;

  @SerializedName("userMessage")
  String message;

  public String getMessage() {
    return message;
  }

  public ProfileResponse getProfileResponse() {
    return profileResponse;
  }
}
