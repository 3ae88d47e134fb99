/*
 * Declares the Retrofit calls of the money API. Every one of them POSTs an ExecuteCommandForm to
 * the same endpoint, money/executeCommand, resolved against the base URL of the Retrofit instance
 * that builds this interface. Because the path and body type never change, the command carried
 * inside the form decides what the server does. The caller picks the method whose return type
 * matches the reply it expects, so the converter parses that one endpoint's JSON into a different
 * class per method.
 */
package com.dralavik.drd.controller.network;

import com.dralavik.drd.controller.network.request.money_api.ExecuteCommandForm;
import com.dralavik.drd.controller.network.response.money_api.MoneyAccountResponse;
import com.dralavik.drd.controller.network.response.money_api.MoneyBankAccountResponse;
import com.dralavik.drd.controller.network.response.money_api.MoneyIdResponse;
import com.dralavik.drd.controller.network.response.money_api.MoneyWalletResponse;
import com.dralavik.drd.controller.network.retrofit.OuiCall;
import com.dralavik.drd.controller.operation.money_api.GetAccountDetailsOperation;
import com.dralavik.drd.controller.operation.money_api.GetMoneyWalletOperation;
import com.dralavik.drd.controller.operation.money_api.RegisterCardOperation;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiMoneyService
{
    @POST ("money/executeCommand")
    OuiCall<MoneyAccountResponse> getMoneyAccount(@Body ExecuteCommandForm executeCommandForm);

    @POST ("money/executeCommand")
    OuiCall<RegisterCardOperation.AccountsList> filterByEmail(@Body ExecuteCommandForm executeCommandForm);

    @POST ("money/executeCommand")
    OuiCall<MoneyWalletResponse> getMoneyWallet(@Body ExecuteCommandForm executeCommandForm);

    @POST ("money/executeCommand")
    OuiCall<MoneyBankAccount> getBankAccount(@Body ExecuteCommandForm executeCommandForm);

    @POST ("money/executeCommand")
    OuiCall<RegisterCardOperation.BankAccountsList> getMoneyBankAccountList(@Body ExecuteCommandForm executeCommandForm);

    @POST ("money/executeCommand")
    OuiCall<GetMoneyWalletOperation.MoneyTransactionsList> getTMoneyTransactionsList(@Body ExecuteCommandForm executeCommandForm);


    @POST ("money/executeCommand")
    OuiCall<MoneyIdResponse> moneyCreateApi(@Body ExecuteCommandForm executeCommandForm);

    /**
     * Void as the reply type means the body is not parsed, so only the outcome of the call is of
     * use.
     */
    @POST ("money/executeCommand")
    OuiCall<Void> moneyActionRequest(@Body ExecuteCommandForm executeCommandForm);

    @POST ("money/executeCommand")
    OuiCall<GetAccountDetailsOperation.DocumentsList> getMoneyDocuments(@Body ExecuteCommandForm executeCommandForm);
}
