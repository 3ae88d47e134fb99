/*
 * Loads the Navigo card from ApiManager in doMain and hands it back in the response. It calls the
 * same ApiManager method as GetNavigoCardOperation and exposes the result through the same kind of
 * getter, so only the class names differ.
 */
package com.dralavik.drd.controller.operation.navigo_pass;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.NavigoCard;

public class GetPassNavigoCardOperation extends OuiBaseOperation<GetPassNavigoCardOperation.OperationResponse> {

    public GetPassNavigoCardOperation(Object tag, Context context) {
        super(tag, context, OperationResponse.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        response.navigoCard = ApiManager.getInstance().getNavigoCard();
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse {
        NavigoCard navigoCard;

        public NavigoCard getNavigoCard() {
            return navigoCard;
        }
    }
}
