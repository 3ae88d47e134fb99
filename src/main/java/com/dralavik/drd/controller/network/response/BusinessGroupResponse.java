/*
 * Turns a business group payload into a BusinessGroup model. The image URL is built from the
 * checksum, and an Address is created only when address text is present.
 */
package com.dralavik.drd.controller.network.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;

public class BusinessGroupResponse implements ResponseModel<BusinessGroup> {
    @SerializedName("address")
    String address;

    @SerializedName("imageChecksum")
    String checksum;

    @SerializedName("city")
    String city;

    @SerializedName("groupName")
    String groupName;

    @SerializedName("id")
    String id;

    @SerializedName("latitude")
    double lat;

    @SerializedName("longitude")
    double lng;

    @SerializedName("zipCode")
    String zipCode;

    @Override
    public BusinessGroup toModel() {
        Address mAddress = null;
        // TextUtils.isEmpty is true for both null and "", so either case leaves mAddress null even
        // when coordinates or a city are set.
        if (!TextUtils.isEmpty(address)) {
            // The group's id is not reused here, so the Address id is null.
            mAddress = new Address(null, address, lat, lng, zipCode, city);
        }

        return new BusinessGroup(id, groupName, ParseUtils.formImageUrl(checksum), mAddress);
    }
}
