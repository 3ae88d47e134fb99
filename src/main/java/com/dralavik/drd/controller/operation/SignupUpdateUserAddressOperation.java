/*
 * Runs during sign-up. It sends the profile's home and work addresses to the server and replaces
 * them with the matching returned copies. It sends the business group if one is set, then records
 * the profile as authenticated. The input profile is changed in place and is the same object
 * returned on the response.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;

import java.util.List;

public class SignupUpdateUserAddressOperation extends OuiBaseOperation<SignupUpdateUserAddressOperation.OperationResponse> {

    private Profile profile;

    public SignupUpdateUserAddressOperation(Object context, android.content.Context context1, Profile profile) {
        super(context, context1, OperationResponse.class);
        this.profile = profile;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        List<Address> addressList = ApiManager.getInstance().updateUserAddress(profile.getHomeAddress(),
                profile.getWorkAddress(), null);

        // copy the returned addresses to profile
        for (Address address : addressList) {
            // Each returned address is matched by its text, first against home, then against work.
            // An address with null text, or with no matching local address, is ignored. Example:
            // if home and work both read "A", every returned "A" matches home first, so home is
            // replaced and work keeps its local copy.
            if (address.getAddress() != null && profile.getHomeAddress() != null &&
                    TextUtils.equals(profile.getHomeAddress().getAddress(), address.getAddress())) {
                 profile.setHomeAddress(address);
            } else if (address.getAddress() != null && profile.getWorkAddress() != null &&
                    TextUtils.equals(profile.getWorkAddress().getAddress(), address.getAddress())) {
                profile.setWorkAddress(address);
            }
        }
        // The business group is sent only when the profile has one; its server reply is not used.
        if (profile.getBusinessGroup() != null) {
            ApiManager.getInstance().updateUserBusinessGroup(profile.getBusinessGroup());
        }

        // Called after the addresses are replaced, so the authenticated profile holds the server's
        // address copies.
        UserManager.onUserAuthenticated(context, profile);

        operationResponse.profile = profile;

        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<SignupUpdateUserAddressOperation> {

        Profile profile;

        public Profile getProfile() {
            return profile;
        }
    }
}
