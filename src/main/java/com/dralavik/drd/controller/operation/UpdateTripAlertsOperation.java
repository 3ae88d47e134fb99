/*
 * Sends the home-to-work and work-to-home trip alert settings to the server in one call and
 * returns the response with no fields added.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.NotificationsConfig;

public class UpdateTripAlertsOperation extends OuiBaseOperation<UpdateTripAlertsOperation.OperationResponse> {

    /**
     * Both configs are passed straight to updateTripAlerts in this order, home-to-work first, and
     * null values are forwarded unchanged.
     */
    private NotificationsConfig homeWorkConfig;
    private NotificationsConfig workHomeConfig;

    public UpdateTripAlertsOperation(Object tag, Context context,
                                     NotificationsConfig hwConfig, NotificationsConfig whConfig) {
        super(tag, context, OperationResponse.class);
        homeWorkConfig = hwConfig;
        workHomeConfig = whConfig;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        //Send the alert settings and return response
        ApiManager.getInstance().updateTripAlerts(homeWorkConfig, workHomeConfig);
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<UpdateTripAlertsOperation> {
    }
}
