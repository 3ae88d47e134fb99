/*
 * Immutable Gson-mapped result of a distance update. It carries the lotteries and hopiz gained and
 * the resulting daily counts, with Lombok supplying the constructor and accessors.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class UpdateDistanceResponse {

  @SerializedName("lotteriesGained")
  private final int lotteriesGained;

  @SerializedName("hopizGained")
  private final int hopizGained;

  @SerializedName("dailyHopizCount")
  private final int dailyHopizCount;

  @SerializedName("dailyLotteryCount")
  private final int dailyLotteryCount;
}
