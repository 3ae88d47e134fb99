/*
 * Holds an award amount and its currency string, exposed through read-only getters.
 */
package com.dralavik.drd.controller.network.response.firestore;

public class DriverAwardResponse {
    double value;
    String currency;

    public double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
