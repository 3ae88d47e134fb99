package com.dralavik.drd.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Google Play describes them in its SKU details JSON.
 */
public class SkuDetails {
    String mItemType;
    String mSku;
    String mPrice;
    String mTitle;
    String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }
}
