/*
 * Reports a purchase to the backend, then copies the returned subscription end date into the
 * locally stored user and records the purchase with the tracker. These steps run in order, so the
 * tracker reads the profile after the end date has been updated. The same item is echoed back on
 * the response.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.PurchasedItem;

/**
 * Sends the purchased item to the backend and updates the unlimited hops subscription end date
 */
public class SendPurchasedItemDetailsOperation extends OuiBaseOperation<SendPurchasedItemDetailsOperation.OperationResponse> {
    private final PurchasedItem purchasedItem;
    private final ApiManager apiManager;
    private final UserManager userManager;

    public SendPurchasedItemDetailsOperation(Object context, Context context1, PurchasedItem purchasedItem) {
        super(context, context1, SendPurchasedItemDetailsOperation.OperationResponse.class);
        this.purchasedItem = purchasedItem;
        // ApiManager comes from its own getInstance, while UserManager comes from
        // SingletonManager; both are resolved at construction time.
        this.apiManager = ApiManager.getInstance();
        this.userManager = SingletonManager.getInstance(UserManager.class);

    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        Profile sendResult = apiManager.sendPurchase(purchasedItem);
        // If sendPurchase throws, doMain exits before this line, so the local end date only
        // changes after the backend call returns a profile.
        userManager.updateHopizSubscriptionEndDate(context, sendResult.getUnlimitedHopsEndDate());
        TrackersManager.onItemPurchased(context, userManager.getProfile(), purchasedItem);

        // The response carries the same item instance that was passed to the constructor.
        operationResponse.purchasedItem = purchasedItem;

        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<SendPurchasedItemDetailsOperation> {
        private PurchasedItem purchasedItem;

        public PurchasedItem getPurchasedItem() {
            return purchasedItem;
        }
    }
}
