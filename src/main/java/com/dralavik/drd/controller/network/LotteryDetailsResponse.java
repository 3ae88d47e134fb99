/*
 * Immutable Gson model of a lottery's details: its texts, a current-lottery flag, the prize, the
 * draw date, the winner and document URLs. Lombok generates the all-args constructor, getters,
 * equals, hashCode and toString.
 */
package com.dralavik.drd.controller.network;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.response.StoreItemResponse;
import com.dralavik.drd.controller.network.response.UserResponse;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
@Getter
public final class LotteryDetailsResponse
{
    @SerializedName ("id")
    private final String id;

    @SerializedName ("title")
    private final String title;

    @SerializedName ("description")
    private final String description;

    @SerializedName ("lotsDesc")
    private final String lotsDesc;

    @SerializedName ("rules")
    private final String rules;

    @SerializedName ("drawDateDesc")
    private final String drawDateDesc;

    @SerializedName ("currentLottery")
    private final Boolean currentLottery;

    @SerializedName ("prize")
    private final StoreItemResponse prize;

    /**
     * The JSON key auctionDate fills autionDate, so the Lombok getter is getAutionDate; turning it
     * into a Date relies on the date handling of the Gson instance in use.
     */
    @SerializedName ("auctionDate")
    private final Date autionDate;

    @SerializedName ("winner")
    private final UserResponse winner;

    /**
     * The JSON key previousResult is stored as lastResultUrl.
     */
    @SerializedName ("previousResult")
    private final String lastResultUrl;

    @SerializedName ("rulePdfUrl")
    private final String rulePdfUrl;
}
