/*
 * Wallet id, balance, euro flag (true by default) and monthly cash-out total.
 */
package com.dralavik.drd.model.money_api;

public class MoneyWallet {
    public String walletId;
    public double balance;
    public boolean isEuro = true;
    public double cashedOutMoneyThisMonth;


}
