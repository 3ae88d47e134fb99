/*
 * Sends the profile's car to the server, stores the returned car on that same profile object, and
 * returns the profile on the response.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Profile;

public class UpdateCarOperation extends OuiBaseOperation<UpdateCarOperation.OperationResponse> {
    private Profile profile;

    public UpdateCarOperation(Object context, Context context1, Profile profile) {
        super(context, context1, OperationResponse.class);
        this.profile = profile;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        operationResponse.profile = profile;
        // The caller's profile is changed in place. If updateCar throws, the profile keeps its old
        // car and the exception propagates.
        operationResponse.profile.setCar(ApiManager.getInstance().updateCar(profile.getCar()));

        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<UpdateCarOperation> {

        Profile profile;

        public Profile getProfile() {
            return profile;
        }
    }
}
