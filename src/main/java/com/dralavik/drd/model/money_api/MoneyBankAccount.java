/*
 * Serializable holder for a bank account's id, bic, number and status strings.
 */
package com.dralavik.drd.model.money_api;

import java.io.Serializable;

public class MoneyBankAccount implements Serializable {

    public String id;

    public String bic;

    public String number;

    public String status;
}
