/*
 * Pushes an edited profile to the server piece by piece, then stores the merged result as the
 * signed-in user's profile. doMain first snapshots the locally stored profile and sends the base
 * profile. It then makes separate calls for addresses, business group, picture and car, each only
 * when that part changed or is set, and copies each server answer onto the profile returned by the
 * first call. That merged profile, with the old auth token carried over if needed, goes to the
 * user manager last, so the local copy changes only after every remote call has returned.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.utils.Utils;

import java.util.List;

public class UpdateProfileOperation extends OuiBaseOperation<UpdateProfileOperation.OperationResponse> {

    private final ApiManager apiManager;

    private final UserManager userManager;

    /**
     * Edited profile supplied by the caller; doMain only reads it and writes results onto the
     * profile returned by the server instead.
     */
    private final Profile modifiedProfile;

    public UpdateProfileOperation(Object tag, Context context, Profile profile) {
        super(tag, context, OperationResponse.class);
        modifiedProfile = profile;
        apiManager = ApiManager.getInstance();
        userManager = UserManager.getInstance();
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {

        // Read before any server call so later comparisons see the values from before this edit;
        // it also supplies the fallback auth token.
        Profile oldProfile = userManager.getProfile();

        //Update profile information
        Profile profile = apiManager.updateProfile(modifiedProfile);

        //Update addresses
        if (hasUpdatedAddress(oldProfile, modifiedProfile)) {

            List<Address> addressesUpdated = ApiManager.getInstance().updateUserAddress(
                    modifiedProfile.getHomeAddress(), modifiedProfile.getWorkAddress(), oldProfile);

            // Cleared first so that an address the server did not return stays null instead of
            // keeping the value from the base update.
            profile.setHomeAddress(null);
            profile.setWorkAddress(null);

            // Match each returned address to the home or work address it was sent as
            for (Address address : addressesUpdated) {
                // Matching is by address text, and because of the else-if a returned entry whose
                // text equals both the home and the work text is used only as home. E.g. sending
                // home "A" and work "B" with a returned list of ["B"] gives work B and home null.
                if (address.getAddress() != null
                        && modifiedProfile.getHomeAddress() != null
                        && TextUtils.equals(modifiedProfile.getHomeAddress().getAddress(),
                        address.getAddress())) {
                    profile.setHomeAddress(address);

                    // Address has been changed, community users need to be updated
                    userManager.deleteCommunityUsers(context);
                } else if (address.getAddress() != null
                        && modifiedProfile.getWorkAddress() != null
                        && TextUtils.equals(modifiedProfile.getWorkAddress().getAddress(),
                        address.getAddress())) {
                    profile.setWorkAddress(address);

                    // Address has been changed, community users need to be updated
                    userManager.deleteCommunityUsers(context);
                }
            }
        }

        //Update profile's business group if needed
        if (modifiedProfile.getBusinessGroup() != null) {
            ApiManager.getInstance().updateUserBusinessGroup(modifiedProfile.getBusinessGroup());
            profile.setBusinessGroup(modifiedProfile.getBusinessGroup());
        }

        //Update profile image
        if (!TextUtils.equals(oldProfile.getImage(), modifiedProfile.getImage())
                && !TextUtils.isEmpty(modifiedProfile.getImage())) {
            String newImageUrl = ApiManager.getInstance().updateProfilePicture(context,
                    modifiedProfile.getImage());
            profile.setImage(newImageUrl);
        }

        //Update car
        if (modifiedProfile.getCar() != null) {
            profile.setCar(ApiManager.getInstance().updateCar(modifiedProfile.getCar()));
        }

        // Keep the previous auth token when the updated profile has none
        if (TextUtils.isEmpty(profile.getAuthToken())) {
            profile.setAuthToken(oldProfile.getAuthToken());
        }

        //Update user profile data
        userManager.onUserAuthenticated(context, profile);

        //Prepare and return response
        return response;
    }

    //Utils methods
    private boolean hasUpdatedAddress(Profile odlProfile, Profile newProfile) {
        // False when either profile is null; otherwise true when the work or the home address
        // differs according to Utils.equals.
        return !(odlProfile == null || newProfile == null) &&
                (!Utils.equals(odlProfile.getWorkAddress(), newProfile.getWorkAddress(), true)
                        || !Utils.equals(odlProfile.getHomeAddress(), newProfile.getHomeAddress(), true));
    }

    public static class OperationResponse
            extends OuiBaseOperation.OperationResponse<UpdateProfileOperation> {
    }
}
