package com.dralavik.drd.controller.network.response.money_api;

import com.google.gson.annotations.SerializedName;

/**
 * A wallet transaction. creationDate is text such as "2024-05-31T10:15:00+0200".
 */
public class MoneyTransaction {

    @SerializedName("amount")
    public double amount;

    @SerializedName("creation_date")
    public String creationDate;
}
