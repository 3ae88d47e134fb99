package com.dralavik.drd.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Client of Google Play's in-app billing service (API v3). Setup binds to the Play Store's billing
 * service. This client does not speak the v3 protocol, which Google Play no longer serves, so
 * setup always ends with BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: with no billing service on
 * the device, or once the bound service answers. Every later call answers that failure, so
 * nothing is ever bought, owned or consumed through it. Listeners are called on the main thread.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    Context mContext;
    boolean mDebugLog;
    String mDebugTag = "IabHelper";
    ServiceConnection mServiceConn;
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The public key would verify purchase signatures; with no purchase ever made it is not kept.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            finishSetup(listener, "Billing service unavailable on device.");
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                finishSetup(listener, "In-app billing v3 is not served.");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            finishSetup(listener, "Billing service unavailable on device.");
        }
    }

    private void finishSetup(OnIabSetupFinishedListener listener, String message) {
        logDebug(message);
        IabResult result = unavailable(message);
        mHandler.post(() -> listener.onIabSetupFinished(result));
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IabResult result = unavailable("Billing unavailable: can't buy " + sku);
        mHandler.post(() -> listener.onIabPurchaseFinished(result, null));
    }

    /**
     * No purchase flow is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        IabResult result = unavailable("Billing unavailable: can't query inventory.");
        mHandler.post(() -> listener.onQueryInventoryFinished(result, null));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result = unavailable("Billing unavailable: can't consume " + purchase.getSku());
        mHandler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    private static IabResult unavailable(String message) {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, message);
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
