/*
 * Gson fills this store item payload, and toModel builds a StoreItem from it. Text fields are
 * copied directly, the image URL is built from the checksum, and two fields are normalised along
 * the way. A non-positive share discount becomes StoreItem.PRICE_INVALID. A stock count that is
 * missing, empty or unparsable becomes Integer.MAX_VALUE.
 */
package com.dralavik.drd.controller.network.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.StoreItem;

public class StoreItemResponse implements ResponseModel<StoreItem> {
  @SerializedName("id")
  String id;

  @SerializedName("title")
  String title;

  @SerializedName("description")
  String description;

  @SerializedName("eMailTemplateName")
  String eMailTemplateName;

  @SerializedName("productType")
  String productType;

  @SerializedName("productCategory")
  String category;

  @SerializedName("imageChecksum")
  String imageChecksum;

  @SerializedName("fbShareMessage")
  String fbShareMessage;

  @SerializedName("fbShareDiscountPrice")
  int fbShareDiscountPrice;

  @SerializedName("price")
  int price;

  /**
   * Received as a string rather than a number, so toModel has to parse it and supply a fallback.
   */
  @SerializedName("stockCount")
  String stockCount;

  /**
   * Binds only to the key spelled canPurchaseMultible.
   */
  @SerializedName("canPurchaseMultible")
  boolean canPurchaseMultible;

  @SerializedName("mobileMixPanelKeys")
  String mixPanelTag;



  @Override
  public StoreItem toModel() {
    StoreItem storeItem = new StoreItem();
    storeItem.setId(id);
    storeItem.setName(title);
    storeItem.setCanPurchaseMultible(canPurchaseMultible);
    storeItem.setDetails(description);
    // A discount of 0, whether from an absent key or sent explicitly, or a negative one becomes
    // PRICE_INVALID. For example, 150 is kept, while 0 or -5 is marked invalid.
    if (fbShareDiscountPrice > 0) {
      storeItem.setFbShareDiscountPrice(fbShareDiscountPrice);
    } else {
      storeItem.setFbShareDiscountPrice(StoreItem.PRICE_INVALID);
    }
    storeItem.setEMailTemplateName(eMailTemplateName);
    storeItem.setFbShareMessage(fbShareMessage);
    storeItem.setProductType(productType);
    storeItem.setProductCategory(category);
    storeItem.setMixpanelTag(mixPanelTag);

    storeItem.setImage(ParseUtils.formImageUrl(imageChecksum));
    storeItem.setPrice(price);
    // "12" becomes 12, and null or "" becomes Integer.MAX_VALUE. A non-numeric value such as "ten"
    // makes parseInt throw, and the catch also sets Integer.MAX_VALUE, so toModel never fails on
    // this field.
    try {
      if (!TextUtils.isEmpty(stockCount)) {
        int stock = Integer.parseInt(stockCount);
        storeItem.setStockCount(stock);
      } else {
        storeItem.setStockCount(Integer.MAX_VALUE);
      }
    } catch (Exception e) {
      storeItem.setStockCount(Integer.MAX_VALUE);
    }
    return storeItem;
  }
}
