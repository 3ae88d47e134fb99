/*
 * Signs the user in with Facebook credentials or with email and password. It then records the user
 * as authenticated and reloads the recent address list. For profiles with a community, it also
 * fetches the home-to-work journey synchronously. An Ireby authentication is attempted last; its
 * failure is only logged, while failures in the earlier steps propagate out of doMain.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.RecentManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.operation.ireby.IrebyAuthenticateOperation;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.utils.LogUtils;

public class SignInOperation extends OuiBaseOperation<SignInOperation.OperationResponse> {

    private final String email;
    private final String password;
    private final String fbAccountId;
    private final String fbAccessToken;

    private final RecentManager recentManager;

    public SignInOperation(Object context, android.content.Context context1, String email, String password,
                           String fbAccountId, String fbAccessToken) {
        super(context, context1, OperationResponse.class);
        this.email = email;
        this.password = password;
        this.fbAccountId = fbAccountId;
        this.fbAccessToken = fbAccessToken;

        // RecentManager is looked up once, when the operation is constructed.
        recentManager = RecentManager.getInstance(RecentManager.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        // Facebook sign-in is chosen only when both the token and the account id are non-empty.
        // Otherwise email and password are sent, even if one Facebook value was given.
        if (!TextUtils.isEmpty(fbAccessToken) && !TextUtils.isEmpty(fbAccountId)) {
            operationResponse.profile = ApiManager.getInstance().signInWithFacebook(fbAccountId, fbAccessToken);
        } else {
            operationResponse.profile = ApiManager.getInstance().signInWithMail(email, password);
        }
        // This runs in both branches, so an email sign-in also stores whatever fbAccountId was
        // passed, possibly null or empty.
        operationResponse.profile.setFbExternalId(fbAccountId);
        // The profile is registered locally before the recent addresses and the journey are
        // fetched.
        UserManager.onUserAuthenticated(context, operationResponse.profile);
        recentManager.setRecentAddressList(context, ApiManager.getInstance().fetchRecentAddressList());

        if (operationResponse.profile.isHasCommunity()) {
            // Runs synchronously inside this operation, so sign-in completes only after the
            // journey fetch; a failure here propagates.
            new FetchJourneyOperation(null, context, Journey.JOURNEY_HOME_TO_WORK).executeSync();
        }

        // IREBY - authenticate
        try {
            // Any Exception from the Ireby step is logged and swallowed, so the sign-in response
            // is still returned.
            new IrebyAuthenticateOperation(IrebyAuthenticateOperation.class, getContext()).executeSync();
        } catch (Exception e) {
            LogUtils.e("IrebyAuthenticateOperation", "IrebyAuthenticateOperation failed", e);
        }

        return operationResponse;
    }


    public final static class OperationResponse extends OuiBaseOperation.OperationResponse<SignInOperation> {

        private Profile profile;

        public Profile getProfile() {
            return profile;
        }
    }
}
