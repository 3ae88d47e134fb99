package com.dralavik.drd.controller.network.response.money_api;

import com.google.gson.annotations.SerializedName;

/**
 * The id of a money API object (account, wallet or bank account) that was created or found.
 */
public class MoneyIdResponse {

    @SerializedName("id")
    public String id;

    public MoneyIdResponse(String id) {
        this.id = id;
    }
}
