/*
 * Gathers what an account details screen shows into one response: the app's own wallet, plus the
 * money API account, wallet, documents and bank account for French users who have a wallet. The
 * calls run one after another on the calling thread, and each money request fills one field of the
 * response. The first one that throws aborts the rest, including the app wallet request.
 * fromCashOut is only passed through, so the caller can tell a reload after a cash-out apart from
 * a normal load.
 */
package com.dralavik.drd.controller.operation.money_api;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.request.money_api.MoneyApiConsts;
import com.dralavik.drd.controller.network.response.money_api.MoneyAccountResponse;
import com.dralavik.drd.controller.operation.GetWalletOperation;
import com.dralavik.drd.model.WalletObject;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.model.money_api.MoneyWallet;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class GetAccountDetailsOperation extends MoneyApiBaseOperation<GetAccountDetailsOperation.OperationResponse>
{
  /***********************
   * ATTRIBUTES
   ***********************/
  String accountId;

  String walletId;

  String bankAccountId;

  boolean fromCashOut;

  String country;

  /***********************
   * LIFE CYCLE
   ***********************/

  public GetAccountDetailsOperation(
    Object tag,
    Context context,
    String accountId,
    String walletId,
    String bankAccountId,
    boolean fromCashOut,
    String country)
  {
    super(tag, context, OperationResponse.class);
    this.accountId = accountId;
    this.walletId = walletId;
    this.bankAccountId = bankAccountId;
    this.fromCashOut = fromCashOut;
    this.country = country;
  }
  /***********************
   * OPERATION
   ***********************/
  @Override
  public GetAccountDetailsOperation.OperationResponse doMain(OperationResponse response) throws Throwable
  {

    // Both conditions are needed. An empty or null walletId, or any country other than exactly
    // "FR" (null included, case-sensitive), skips all four money API requests and leaves their
    // fields at the empty defaults.
    if (!TextUtils.isEmpty(this.walletId) && "FR".equals(this.country))
    {
      // 1. Request account if the walletId is not empty
      requestMoneyAccount(response);
      // 1. Request wallet details from the wallet
      requestWalletDetails(response);
      // 2. Request wallet documents
      requestMoneyDocuments(response);
      // 3. Request bank account
      requestBankAccount(response);
    }

    // 4. Request ouiWallet
    requestOuiWallet(response);
    // 5. add the from cash out
    response.setFromCashOut(this.fromCashOut);
    // 6. Return response
    return response;
  }

  private void requestOuiWallet(OperationResponse response)
  {
    // This runs on every path, so ouiWallet is set even when the money API branch is skipped.
    WalletObject wallet =
      new GetWalletOperation(GetWalletOperation.class, this.getContext())
        .executeSync()
        .getWallet();
    response.setOuiWallet(wallet);
  }

  private void requestMoneyAccount(OperationResponse response) throws Throwable
  {
    MoneyAccountResponse moneyAccountResponse = requestMoneyApi(
      "getMoneyAccount",
      MoneyAccountResponse.class,
      null,
      MoneyApiConsts.createGetAccountUrl(this.accountId),
      "GET");
    // The account reply goes through toModel before it is stored, unlike documents and bank
    // account, which are stored exactly as deserialized.
    response.setMoneyAccount(moneyAccountResponse.toModel());
  }

  private void requestWalletDetails(OperationResponse response)
  {
    // This nested operation makes its own wallet and transaction requests synchronously, so the
    // monthly cashed-out total arrives inside the wallet it returns.
    GetMoneyWalletOperation.OperationResponse walletOperationResponse = new GetMoneyWalletOperation(
      GetMoneyWalletOperation.class,
      this.getContext(),
      this.walletId)
      .executeSync();
    response.setMoneyWallet(walletOperationResponse.getWallet());
  }

  private void requestMoneyDocuments(OperationResponse response) throws Throwable
  {
    DocumentsList documentsList =
      requestMoneyApi(
        "getMoneyDocuments",
        DocumentsList.class,
        null,
        MoneyApiConsts.createGetDocumentsUrl(this.accountId),
        "GET");
    response.setMoneyDocuments(documentsList);
  }

  private void requestBankAccount(OperationResponse response) throws Throwable
  {
    MoneyBankAccount moneyBankAccount =
      requestMoneyApi(
        "getBankAccount",
        MoneyBankAccount.class,
        null,
        MoneyApiConsts.createGetBankAccount(this.bankAccountId),
        "GET");
    response.setMoneyBankAccount(moneyBankAccount);
  }

  /**************************************************
   * RESPONSE USED AT ACCOUNT DETAILS PAGE GENERAL
   **************************************************/
  @Getter
  @Setter
  public static class OperationResponse extends OuiBaseOperation.OperationResponse<GetMoneyWalletOperation>
  {
    public WalletObject ouiWallet;

    /**
     * These defaults mean a caller reads empty objects, not null, when the money API branch did
     * not run; ouiWallet has no default.
     */
    public MoneyAccount moneyAccount = new MoneyAccount();

    public MoneyWallet moneyWallet = new MoneyWallet();

    public MoneyBankAccount moneyBankAccount = new MoneyBankAccount();

    /**
     * DocumentsList is a List of MoneyDocument, so it is stored here directly. It exists as a
     * named subclass so that requestMoneyApi has a concrete Class to bind its result type to.
     */
    public List<MoneyDocument> moneyDocuments = new ArrayList<>();

    public boolean fromCashOut;
  }
  /*******************************************************
   * LIST OF RESPONSE TYPE USED AT ACCOUNT DETAIL PAGE
   *******************************************************/
  public static class DocumentsList extends ArrayList<MoneyDocument>
  {
  }
}
