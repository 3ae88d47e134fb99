/*
 * Sends the user's home and work addresses, with a profile mode, to the API as one background
 * operation whose response carries no data. The inputs are fixed at construction, and doMain makes
 * the single ApiManager call and hands back the response it was given. A failure therefore shows
 * only as the exception that call throws.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;

public class AddAddressesUsingDeviceIdOperation extends OuiBaseOperation<AddAddressesUsingDeviceIdOperation.OperationResponse> {

    private final ApiManager apiManager;
    private final Address homeAddress;
    private final Address workAddress;
    @Profile.Mode
    private final int mode;

    /**
     * Either address may be null; both are forwarded exactly as given to
     * addAddressesUsingDeviceId.
     */
    public AddAddressesUsingDeviceIdOperation(Object tag, Context context, @Nullable Address homeAddress, @Nullable Address workAddress, @Profile.Mode int mode) {
        super(tag, context, AddAddressesUsingDeviceIdOperation.OperationResponse.class);
        this.homeAddress = homeAddress;
        this.workAddress = workAddress;
        this.mode = mode;
        apiManager = ApiManager.getInstance();
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        apiManager.addAddressesUsingDeviceId(homeAddress, workAddress, mode);
        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<AddAddressesUsingDeviceIdOperation> {

    }
}
