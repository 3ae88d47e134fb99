/*
 * Posts a cash-out of a given amount from a wallet to a bank account, then reloads the account
 * details so the caller receives fresh balances rather than an empty result. The cash-out reply is
 * discarded. Only the follow-up GetAccountDetailsOperation result is returned, flagged as coming
 * from a cash-out and using the country of the profile read at construction.
 */
package com.dralavik.drd.controller.operation.money_api;

import android.content.Context;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.request.money_api.MoneyCashOutForm;
import com.dralavik.drd.model.Profile;

import java.util.Calendar;

public class CashOutOperation extends MoneyApiBaseOperation<GetAccountDetailsOperation.OperationResponse>
{
  /*******************
   * ATTRIBUTES
   *******************/
  Profile profile;

  String accountId;

  String senderWalletId;

  String bankAccountId;

  double amount;

  /*******************
   * LIFE CYCLE
   *******************/
  public CashOutOperation(
    Object tag,
    Context context,
    String accountId,
    String senderWalletId,
    String bankAccountId,
    double amount)
  {
    super(tag, context, GetAccountDetailsOperation.OperationResponse.class);
    this.accountId = accountId;
    this.senderWalletId = senderWalletId;
    this.bankAccountId = bankAccountId;
    this.amount = amount;
    this.profile = UserManager.getProfile();
  }
  /*******************
   * OPERATION
   *******************/
  @Override
  public GetAccountDetailsOperation.OperationResponse doMain(GetAccountDetailsOperation.OperationResponse response)
    throws Throwable
  {
    // 1. Call cash out Api
    requestCashOutApi();

    // 2. Reload wallet data
    return
      new GetAccountDetailsOperation(
        GetAccountDetailsOperation.class,
        this.context,
        this.accountId,
        this.senderWalletId,
        this.bankAccountId,
        true,
        this.profile.getCountry())
        .executeSync();
  }

  private String generatePartnerRef()
  {
    // The time part is whole seconds, truncated by long division: 5,999 ms since the epoch gives
    // 5, so the reference looks like "Oui-ref-<id>-5". This reads the current profile again
    // instead of the one stored in the field.
    return "Oui-ref-" + UserManager.getProfile().getId() + "-" + Calendar.getInstance().getTimeInMillis() / 1000;
  }

  private void requestCashOutApi() throws Throwable
  {
    requestMoneyApi(
      "moneyActionRequest",
      Void.class,
      MoneyCashOutForm
        .builder()
        .amount(this.amount)
        .senderWalletId(this.senderWalletId)
        .bankAccountId(this.bankAccountId)
        .partnerRef(generatePartnerRef())
        .build(),
      "/cash-out",
      "POST");
  }
}
