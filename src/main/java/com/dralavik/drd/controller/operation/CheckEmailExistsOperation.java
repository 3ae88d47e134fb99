/*
 * Asks the API whether an email address is already registered. The response holds no data, so
 * nothing that checkEmailExists returns is passed on; only an exception from that call reaches the
 * base class.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;

public class CheckEmailExistsOperation extends OuiBaseOperation<CheckEmailExistsOperation.OperationResponse> {

    private final ApiManager apiManager;
    private final String email;

    public CheckEmailExistsOperation(Object tag, Context context, String email) {
        super(tag, context, CheckEmailExistsOperation.OperationResponse.class);
        this.email = email;
        apiManager = ApiManager.getInstance();
    }

    /**
     * Unlike the other operations here, overrides this base-class hook and returns false.
     */
    @Override
    protected boolean allowSimultaneousRunning() {
        return false;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        apiManager.checkEmailExists(email);
        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<CheckEmailExistsOperation> {

    }
}
