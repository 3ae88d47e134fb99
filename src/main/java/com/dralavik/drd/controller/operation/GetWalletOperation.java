package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.WalletObject;

/**
 * Fetches the user's DralaVik wallet (user/wallet) for the user's country: the first wallet the
 * backend answers, or null when it has none.
 */
public class GetWalletOperation extends OuiBaseOperation<GetWalletOperation.OperationResponse> {

    public GetWalletOperation(Object tag, Context context) {
        super(tag, context, OperationResponse.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        WalletObject[] wallets = ApiManager.getInstance().fetchUserWallet(UserManager.getCountry());
        response.wallet = wallets != null && wallets.length > 0 ? wallets[0] : null;
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<GetWalletOperation> {
        private WalletObject wallet;

        public WalletObject getWallet() {
            return wallet;
        }
    }
}
