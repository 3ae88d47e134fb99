/*
 * Holds the product id, package id and purchase token of one purchase as public fields, usable
 * with Java serialization.
 */
package com.dralavik.drd.model;

import java.io.Serializable;

public class PurchasedItem implements Serializable {
    public String productId;
    public String packageId;
    public String purchaseToken;

    public PurchasedItem(String productId, String packageId, String purchaseToken) {
        this.productId = productId;
        this.packageId = packageId;
        this.purchaseToken = purchaseToken;
    }

}
