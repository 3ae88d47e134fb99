/*
 * Carries the product id, package name and purchase token of a bought item. Gson sends the fields
 * under the JSON keys named in their annotations, and the Lombok builder creates instances.
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;

public class PurchasedItemForm {

    @SerializedName("googleProductId")
    String productId;

    @SerializedName("googlePackageName")
    String packageId;

    @SerializedName("token")
    String token;

    @Builder
    PurchasedItemForm(String productId, String packageId, String token) {
        this.productId = productId;
        this.packageId = packageId;
        this.token = token;
    }
}
