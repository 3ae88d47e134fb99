/*
 * Holds the body for creating a bank account at the Money API. Gson writes accountId and
 * holderName under snake_case keys, and number and bic under their own field names.
 */
package com.dralavik.drd.controller.network.request.money_api;

import com.google.gson.annotations.SerializedName;

/**
 * Request life cycle:
 * <ol>
 * <li><b>New creation</b>-> Create a bank account</li>
 * </ol>
 */
public class BankAccountForm {

    @SerializedName("account_id")
    String accountId;
    String number;
    String bic;
    @SerializedName("holder_name")
    String holderName;

    public BankAccountForm(String accountId, String number, String bic, String holderName) {
        this.accountId = accountId;
        this.number = number;
        this.bic = bic;
        this.holderName = holderName;
    }

}
