/*
 * Loads one money API wallet and adds the sum of its transactions dated in the current calendar
 * month. doMain runs the wallet request first, then the transaction request. Both write into the
 * single MoneyWallet that the response creates. Any API error or unparsable transaction date
 * throws out of doMain.
 */
package com.dralavik.drd.controller.operation.money_api;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.request.money_api.MoneyApiConsts;
import com.dralavik.drd.controller.network.response.money_api.MoneyTransaction;
import com.dralavik.drd.controller.network.response.money_api.MoneyWalletResponse;
import com.dralavik.drd.model.money_api.MoneyWallet;
import com.dralavik.drd.utils.CalendarUtils;
import com.dralavik.drd.utils.ListUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class GetMoneyWalletOperation extends MoneyApiBaseOperation<GetMoneyWalletOperation.OperationResponse>
{
  /*******************
   * ATTRIBUTES
   *******************/
  String walletId;
  /*******************
   * LIFE CYCLE
   *******************/
  public GetMoneyWalletOperation(Object tag, Context context, String walletId)
  {
    super(tag, context, GetMoneyWalletOperation.OperationResponse.class);
    this.walletId = walletId;
  }
  /*******************
   * DO MAIN
   *******************/
  @Override
  public OperationResponse doMain(OperationResponse response) throws Throwable
  {
    // 1. request wallet
    requestMoneyWallet(response);

    // 2. Request Transactions
    requestTransactions(response);

    // 3. return the response
    return response;
  }

  private void requestTransactions(OperationResponse response) throws Throwable
  {
    // 1. Get the transactions
    MoneyTransactionsList moneyTransactions =
      requestMoneyApi(
        "getTMoneyTransactionsList",
        MoneyTransactionsList.class,
        null,
        MoneyApiConsts.createWalletTransactionsUrl(this.walletId, 1, 100),
        "GET");

    // 2. Nothing to calculate without transactions
    if (ListUtils.isEmpty(moneyTransactions))
    {
      // When ListUtils.isEmpty reports no transactions, the monthly total is left untouched and
      // keeps whatever value MoneyWallet starts with.
      return;
    }

    // 3. Calculate the total cashed this month
    double totalCashedThisMonth = calculateTotalCashedThisMonth(moneyTransactions);
    // 4. Add in the response
    response.getWallet().cashedOutMoneyThisMonth = totalCashedThisMonth;
  }

  private double calculateTotalCashedThisMonth(List<MoneyTransaction> moneyTransactions) throws ParseException
  {

    // The pattern needs a numeric zone offset such as +0100; one formatter is built per call and
    // shared by every date parsed in the loop.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    double totalAmount = 0;
    for (MoneyTransaction transaction : moneyTransactions)
    {
      // Every matching transaction's amount is added, with no filter on its kind. If it is now
      // March, amounts of 10 on the 2nd, 5.5 on the 20th and 7 on the last day of February give
      // 15.5.
      if (isSameDate(transaction, sdf))
      {
        // add the amount
        totalAmount += transaction.amount;
      }
    }
    return totalAmount;
  }

  private boolean isSameDate(MoneyTransaction transaction, SimpleDateFormat sdf) throws ParseException
  {
    Calendar transactionCalendar = CalendarUtils.generateCalendar(transaction.creationDate, sdf);
    // Year and month must both match the current time, so the same month of last year does not
    // count; the current time is read separately for each field.
    return transactionCalendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
      transactionCalendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
  }

  private void requestMoneyWallet(OperationResponse response) throws Throwable
  {
    // 1. get wallet
    MoneyWalletResponse moneyWalletResponse =
      requestMoneyApi(
        "getMoneyWallet",
        MoneyWalletResponse.class,
        null,
        MoneyApiConsts.createGetWalletUrl(this.walletId),
        "GET");

    // 2. convert in model
    response.getWallet().walletId = this.walletId;
    response.getWallet().balance = moneyWalletResponse.availableBalance;
    // Any currency other than "CAD", including a missing one, marks the wallet as euro.
    response.getWallet().isEuro = !"CAD".equals(moneyWalletResponse.currency);
  }

  /******************
   * RESPONSE
   ******************/
  @Getter @Setter
  public static class OperationResponse extends OuiBaseOperation.OperationResponse<GetMoneyWalletOperation>
  {
    /**
     * Created up front so requestMoneyWallet and requestTransactions can assign its fields
     * directly without a null check.
     */
    public MoneyWallet wallet = new MoneyWallet();
  }
  /******************
   * LIST RESPONSE
   ******************/
  public static class MoneyTransactionsList extends ArrayList<MoneyTransaction>
  {
  }
}
