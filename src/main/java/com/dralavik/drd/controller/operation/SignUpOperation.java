/*
 * Registers a new profile with the backend and copies the locally chosen fields onto the returned
 * profile. It records the user as authenticated, then uploads the profile picture if one was given
 * and attempts Ireby authentication. Neither of those last two steps fails the sign-up. An upload
 * failure sets a flag on the response and is reported to the tracker; an Ireby failure is only
 * logged.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.operation.ireby.IrebyAuthenticateOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.utils.LogUtils;

public class SignUpOperation extends OuiBaseOperation<SignUpOperation.OperationResponse> {

    /**
     * The locally entered profile. Its addresses, business group, car and image override the
     * values on the server's copy.
     */
    private Profile profile;

    public SignUpOperation(Object context, android.content.Context context1, Profile profile) {
        super(context, context1, OperationResponse.class);
        this.profile = profile;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        operationResponse.profile = ApiManager.getInstance().register(profile);

        // keep the locally entered values on the registered profile
        operationResponse.profile.setHomeAddress(profile.getHomeAddress());
        operationResponse.profile.setWorkAddress(profile.getWorkAddress());
        operationResponse.profile.setBusinessGroup(profile.getBusinessGroup());

        // Car and image are copied even when null, so null input values overwrite whatever
        // register returned.
        operationResponse.profile.setCar(profile.getCar());
        operationResponse.profile.setImage(profile.getImage());

        // Runs after the field copies, so the stored profile already holds them. It also runs
        // before the image upload, so a failed upload still leaves the user authenticated.
        UserManager.onUserAuthenticated(context, operationResponse.profile);

        // Try upload image
        try {
            if (profile.getImage() != null) {
                // The catch below takes any Throwable, so even an Error during upload becomes the
                // flag instead of aborting the sign-up.
                ApiManager.getInstance().updateProfilePicture(context, profile.getImage());
            }
        } catch(Throwable t) {
            // If we fail here, still proceed with sign up, but indicate to UI that image wasn't uploaded
            operationResponse.failedToUploadImage = true;
            TrackersManager.trackHandledException(t);
        }

        // IREBY - authenticate
        try {
            // An Exception from Ireby is logged only; the response is still returned.
            new IrebyAuthenticateOperation(IrebyAuthenticateOperation.class, getContext()).executeSync();
        } catch (Exception e) {
            LogUtils.e("IrebyAuthenticateOperation", "IrebyAuthenticateOperation failed", e);
        }

        return operationResponse;
    }


    public static class OperationResponse extends OuiBaseOperation.OperationResponse<SignUpOperation> {

        private Profile profile;
        /**
         * Stays false unless the upload threw, including when no image was given.
         */
        private boolean failedToUploadImage;

        public Profile getProfile() {
            return profile;
        }

        public boolean isFailedToUploadImage() {
            return failedToUploadImage;
        }
    }
}
