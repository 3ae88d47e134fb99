/*
 * Immutable Gson-mapped pair of a partner id and its last location, with Lombok generating the
 * constructor, getters, equals, hashCode and toString.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class PartnerLocResponse {
  @SerializedName("id")
  private final String partnerId;
  @SerializedName("lastLocation")
  private final LatLngResponse lastPartnerLoc;
}
