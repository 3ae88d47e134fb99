/*
 * Searches business groups by country code and free-text query through the API manager and returns
 * the list on the response. The constructor only stores the two strings, and doMain makes a single
 * call with no local filtering.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.BusinessGroup;

import java.util.List;

public class RetrieveBusinessGroupOperation extends OuiBaseOperation<RetrieveBusinessGroupOperation.OperationResponse> {
    private String countryCode;
    private String query;

    public RetrieveBusinessGroupOperation(Object context, android.content.Context context1, String countryCode, String query) {
        super(context, context1, RetrieveBusinessGroupOperation.OperationResponse.class);
        this.countryCode = countryCode;
        this.query = query;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        // The API result is stored as returned, so an empty or null list reaches the caller
        // unchanged.
        operationResponse.businessGroups = ApiManager.getInstance().searchBusinessGroups(countryCode, query);
        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<RetrieveBusinessGroupOperation> {

        List<BusinessGroup> businessGroups;

        public List<BusinessGroup> getBusinessGroups() {
            return businessGroups;
        }

    }
}
