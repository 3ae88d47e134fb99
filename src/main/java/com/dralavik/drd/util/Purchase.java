/*
 * Parses one purchase JSON string into fields and keeps the raw JSON and the given signature next
 * to them; the SKU, package name and token can be read back.
 */
package com.dralavik.drd.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play describes it in its purchase JSON.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // The JSONObject constructor throws JSONException on malformed text, so no Purchase is
        // built; absent keys take the opt* defaults instead of failing.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // The token is read from "token" and falls back to "purchaseToken" when that key is
        // absent.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getToken() {
        return mToken;
    }
}
