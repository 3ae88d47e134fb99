package com.dralavik.drd.controller.network.response.money_api;

import com.google.gson.annotations.SerializedName;

/**
 * A money API wallet. currency is "EUR" or "CAD".
 */
public class MoneyWalletResponse {

    @SerializedName("available_balance")
    public double availableBalance;

    @SerializedName("currency")
    public String currency;
}
