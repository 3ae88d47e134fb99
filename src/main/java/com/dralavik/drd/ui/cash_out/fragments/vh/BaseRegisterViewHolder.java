/*
 * Abstract contract shared by both registration steps. bindMoneyData fills the form from an
 * existing account, bank account and two documents, validateData checks the fields, and
 * onProceedClicked hands the values on.
 */
package com.dralavik.drd.ui.cash_out.fragments.vh;

import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;

abstract public class BaseRegisterViewHolder {
    public abstract void onProceedClicked();

    public abstract boolean validateData();

    public abstract void bindMoneyData(MoneyAccount moneyAccount,
                                       MoneyBankAccount moneyBankAccount,
                                       MoneyDocument moneyDocument1,
                                       MoneyDocument moneyDocument2);
}
