/*
 * Nationality read from JSON as a display name and its alpha3code, shown as "name - code".
 */
package com.dralavik.drd.model.money_api;

import com.google.gson.annotations.SerializedName;

public class MoneyNationality {
    public String name;

    @SerializedName("alpha3code")
    public String moneyCode;

    @Override
    public String toString() {
        return name + " - " + moneyCode;
    }

    /**
     * Returns the index of the first entry whose code or "name - code" text equals nationality,
     * else -1. For example, "Y" in [A - X, B - Y] gives 1.
     */
    public static int getSelectedNationalityIndex(MoneyNationality[] sortedNationalities, String nationality) {
        for (int i = 0; i < sortedNationalities.length; i++) {
            if (sortedNationalities[i].moneyCode.equals(nationality) || sortedNationalities[i].toString().equals(nationality)) {
                return i;
            }
        }
        return -1;
    }
}
