/*
 * Lazily creates one shared instance that sends purchases to the backend through ApiManager. It
 * passes the returned profile to UserManager and shows any server message in a dialog on the UI
 * thread. Any failure is sent to the tracker and also to the activity's error handling when the
 * activity is a BaseActivity.
 */
package com.dralavik.drd.controller.legacy;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.PurchaseItemResponse;
import com.dralavik.drd.model.StoreItem;
import com.dralavik.drd.ui.helper.BaseActivity;

/**
 * Buys hop store items with the user's hopiz through the backend (eshop/purchase).
 */
public class EStoreManager {

    private static EStoreManager instance;

    public static synchronized EStoreManager getInstance() {
        if (instance == null) {
            instance = new EStoreManager();
        }
        return instance;
    }

    /**
     * Off the main thread: buys quantity items, then keeps the returned profile (with its new
     * hopiz balance) and shows the server's message. A failure is shown by the BaseActivity.
     */
    public void purchaseItem(final Activity activity, final int quantity, final StoreItem item, final boolean hasFBDiscount) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // This is a blocking network call, which is why the work runs on the executor.
                PurchaseItemResponse response = ApiManager.getInstance().purchaseItem(item.getId(), hasFBDiscount, quantity);
                if (response != null && response.getProfileResponse() != null) {
                    UserManager.getInstance().updateProfile(activity, response.getProfileResponse().toModel());
                }
                final String message = response != null ? response.getMessage() : null;
                if (!TextUtils.isEmpty(message)) {
                    // A dialog must be built on the UI thread. The isFinishing check keeps it from
                    // being shown on an activity that is closing.
                    activity.runOnUiThread(() -> {
                        if (!activity.isFinishing()) {
                            new AlertDialog.Builder(activity).setMessage(message)
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    });
                }
            } catch (Throwable e) {
                TrackersManager.trackHandledException(e);
                // When the caller is any other Activity, a failure is only tracked.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).handleError(e, null);
                }
            }
        });
    }
}
