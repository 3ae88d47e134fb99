/*
 * Collects product details and owned purchases in two maps keyed by SKU; the add methods fill them
 * and the getters read them back.
 */
package com.dralavik.drd.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the purchases owned, keyed by SKU, as an inventory query returns them.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    /**
     * A later purchase with the same SKU replaces the earlier one, so the map keeps one purchase
     * per SKU.
     */
    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
