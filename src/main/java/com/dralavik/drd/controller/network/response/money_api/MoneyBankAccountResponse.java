package com.dralavik.drd.controller.network.response.money_api;

import com.google.gson.annotations.SerializedName;

/**
 * A bank account of a money API account. The IBAN comes back masked, e.g. "FR76XXXXXXXX1234".
 */
public class MoneyBankAccountResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("iban")
    public String iban;
}
