/*
 * Gson fills these fields from the account JSON, and toModel copies them into a new MoneyAccount.
 * The address and subscriber objects are passed on as they are, so the model and this response
 * share them.
 */
package com.dralavik.drd.controller.network.response.money_api;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.money_api.MoneyAccount;

/**
 * A money API account; the address and subscriber keep MoneyAccount's own JSON names.
 */
public class MoneyAccountResponse implements ResponseModel<MoneyAccount> {

    @SerializedName("email")
    public String email;

    @SerializedName("address")
    public MoneyAccount.Address address;

    @SerializedName("subscriber")
    public MoneyAccount.Subscriber subscriber;

    @Override
    public MoneyAccount toModel() {
        MoneyAccount account = new MoneyAccount();
        account.email = email;
        account.address = address;
        account.subscriber = subscriber;
        return account;
    }
}
