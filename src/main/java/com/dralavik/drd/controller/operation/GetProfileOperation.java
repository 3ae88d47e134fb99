/*
 * doMain reads the stored profile only for its id, fetches a fresh copy by that id through
 * ApiManager, and hands the copy with the context to UserManager's updateProfile. The response
 * carries no data, so a listener learns only that the refresh finished or failed.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Profile;

/**
 * Refreshes the signed-in user's profile from the backend (user/profile/{id}) and keeps it. Does
 * nothing when nobody is signed in.
 */
public class GetProfileOperation extends OuiBaseOperation<GetProfileOperation.OperationResponse> {

    public GetProfileOperation(Object tag, Context context) {
        super(tag, context, OperationResponse.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        Profile profile = UserManager.getProfile();
        if (profile != null) {
            UserManager.getInstance().updateProfile(getContext(), ApiManager.getInstance().fetchUserProfile(profile.getId()));
        }
        return response;
    }

    /**
     * Empty on purpose: the refreshed profile is reached through UserManager, not through this
     * response.
     */
    public static class OperationResponse extends OuiBaseOperation.OperationResponse<GetProfileOperation> {
    }
}
