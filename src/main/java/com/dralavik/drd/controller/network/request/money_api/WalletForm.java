/*
 * Holds the body for creating a wallet. The constructor sets only accountId and currency, so type
 * stays null.
 */
package com.dralavik.drd.controller.network.request.money_api;

import com.google.gson.annotations.SerializedName;

public class WalletForm {
    String type;
    @SerializedName("account_id")
    String accountId;
    String currency;

    public WalletForm(String accountId, String currency) {
        this.accountId = accountId;
        this.currency = currency;
    }
}
