/*
 * Looks up a currency code for a country code through a lazily created singleton map, for example
 * "FR" gives "EURO" and "CA" gives "USD". Any other code, or null, gives null.
 */
package com.dralavik.drd.controller.helper;

import java.util.HashMap;

public class CurrencyHelper {

    private static final String CURRENCY_USD = "USD";
    private static final String CURRENCY_EURO = "EURO";
    private static CurrencyHelper ourInstance;
    private HashMap<String, String> currencyMap;

    /**
     * The single instance and its map are built on the first lookup.
     */
    private static CurrencyHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new CurrencyHelper();
        }
        return ourInstance;
    }

    private CurrencyHelper() {
        initCurrenciesMap();
    }

    private void initCurrenciesMap() {
        currencyMap = new HashMap<>();
        currencyMap.put(ConstHelper.LocaleIso.FRENCH, CURRENCY_EURO);
        currencyMap.put("CA", CURRENCY_USD);
    }

    public static String getCountryCurrency(String countryCode) {
        return getInstance().currencyMap.get(countryCode);
    }

}
