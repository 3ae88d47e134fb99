/*
 * Saves one of the user's addresses on the server and mirrors the returned address into the
 * locally stored profile. doMain looks up the id of the existing address of the same type and
 * sends it with the new address. It then stores the server's version and the type both in the
 * response and through the user manager.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;

/**
 * Updates one of the user's addresses and the local profile data.
 */
public class UpdateUserAddressOperation
        extends OuiBaseOperation<UpdateUserAddressOperation.OperationResponse> {

    @Address.AddressType
    private int type;
    private Address address;

    public UpdateUserAddressOperation(Object tag, Context context,
                                      @Address.AddressType int type, @NonNull Address address) {
        super(tag, context, OperationResponse.class);
        this.type = type;
        this.address = address;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {

        Profile profile = UserManager.getProfile();

        // Id of the existing address of this type (1 = home, 2 = work), if any
        String addressId = null;
        // addressId stays null when the profile has no address of that type or the type is neither
        // home nor work, and that null is passed on to updateUserAddress as is.
        if (type == Address.ADDRESS_TYPE_HOME && profile.getHomeAddress() != null) {
            addressId = profile.getHomeAddress().getId();
        } else if (type == Address.ADDRESS_TYPE_WORK && profile.getWorkAddress() != null) {
            addressId = profile.getWorkAddress().getId();
        }

        Address addressUpdated =
                ApiManager.getInstance().updateUserAddress(type, addressId, address);

        response.address = addressUpdated;
        response.type = type;

        // Updates local profile data
        UserManager.getInstance().updateAddress(context, type, response.address);

        return response;
    }

    public static class OperationResponse
            extends OuiBaseOperation.OperationResponse<UpdateUserAddressOperation> {

        @Address.AddressType
        private int type;
        private Address address;

        public Address getAddress() {
            return address;
        }

        public int getType() {
            return type;
        }
    }
}
