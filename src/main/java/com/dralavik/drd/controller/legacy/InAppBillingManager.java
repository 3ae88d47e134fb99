/*
 * Wraps an in-app billing helper to list the configured products, run a purchase, report each
 * purchase to a server and then consume it. After initIabHelper finishes setup, an inventory query
 * fills productsList and purchasedList, consumes any product already owned and tells the observer.
 * A finished purchase is appended to unCompletedPurchasedList and saved in the file store. It is
 * then sent by SendPurchasedItemDetailsOperation while a progress dialog shows; on a successful
 * response the matching entries are dropped, the item is consumed and the store is rewritten.
 * sendReceiptIfNeeded replays stored entries that were never confirmed, and
 * isActivityResultHandled takes results forwarded from the activity's onActivityResult.
 */
package com.dralavik.drd.controller.legacy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.helper.BaseOperation;
import com.dralavik.drd.controller.helper.DataFileStore;
import com.dralavik.drd.controller.helper.OperationObserver;
import com.dralavik.drd.controller.operation.SendPurchasedItemDetailsOperation;
import com.dralavik.drd.model.PurchasedItem;
import com.dralavik.drd.util.IabHelper;
import com.dralavik.drd.util.IabResult;
import com.dralavik.drd.util.Inventory;
import com.dralavik.drd.util.Purchase;
import com.dralavik.drd.util.SkuDetails;
import com.dralavik.drd.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InAppBillingManager implements OperationObserver
{

	public static final int STATE_NO_THING_TO_SEND = 1;
	public static final int STATE_SENDING = 2;

	public static final int RESULT_CODE = 120;
	private static final int REQUEST_ID_SEND_PURCHASE = 1;

	private static InAppBillingManager instance;

	private static final boolean INAPP_IS_DEBUGGING = false;
	public static final String MONTHLY_SUBSCRIPTION_SKU = "one_month_unlimited_pass";

	private static final String KEY_BASE_64 = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static final String TAG_INAPP = "DRALAVIK-InAppPurchase";

	public static String[] productsSKUs =
	{ "one_month_unlimited_pass" };

	Activity activity;
	IabHelper mHelper;
	ProgressDialog dialog;

	List<SkuDetails> productsList = new ArrayList<>();// Retrieved from Google Play
	List<Purchase> purchasedList = new ArrayList<>();
	public int sendingState = STATE_NO_THING_TO_SEND;
	/**
	 * Purchases recorded but not yet confirmed by the server, mirrored in purchasedItemsStore so
	 * they outlive the process; it is null when the last load found nothing stored.
	 */
	List<PurchasedItem> unCompletedPurchasedList = new ArrayList<>();
	IAPObserver observer;

	/**
	 * The TypeToken supplies the generic list type so the stored data can be read back as a
	 * List<PurchasedItem> rather than a raw list.
	 */
	private DataFileStore<List<PurchasedItem>> purchasedItemsStore = new DataFileStore<>(
			"AAAAAAAAAAAAAAAAAAAF",
			new TypeToken<List<PurchasedItem>>() {}.getType());

	/**
	 * Creates the shared instance on the first call and returns that same instance on later calls.
	 */
	public static InAppBillingManager getInstance()
	{
		if (instance == null) {
			instance = new InAppBillingManager();
		}
		return instance;
	}

	public void sendReceiptIfNeeded(Context context)
	{
		if (sendingState != STATE_SENDING) {// Start sending
			// The loaded list replaces the in-memory one, and each entry gets its own send
			// operation; createDialog keeps one dialog for all of them.
			unCompletedPurchasedList = purchasedItemsStore.loadDataWrapped(context);// Load if unSent receipt found
			if (unCompletedPurchasedList != null)
				for (PurchasedItem item : unCompletedPurchasedList) {
					sendPurchasedItem(item, context);
				}
		}
	}

	/**
	 * The activity is kept for the save and send done in the purchase callback; setup is
	 * asynchronous, so the inventory query is started only from the setup callback once setup
	 * succeeds.
	 */
	public void initIabHelper(Activity activity)
	{
		this.activity = activity;

		mHelper = new IabHelper(activity, KEY_BASE_64);

		mHelper.enableDebugLogging(INAPP_IS_DEBUGGING, "InAppBillingManager");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// disconnect may have cleared mHelper before setup finished, so the callback stops
				// rather than use a disposed helper.
				if (mHelper == null) {
					return;
				}
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					LogUtils.v("Problem setting up In-app Billing: " + result);
				}
				else {
					List additionalSkuList = new ArrayList<String>();
					Collections.addAll(additionalSkuList, productsSKUs);
					// The true flag asks for product details as well, which the inventory listener
					// reads through hasDetails for each SKU.
					mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);

					// Hooray, IAB is fully set up!
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener =
		new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				// On failure the observer gets an empty list with the error flag, so it never
				// receives null.
				if (result.isFailure()) {
					// Handle failure
					if (observer != null)
						observer.onGetProductsDetails(true, new ArrayList<SkuDetails>());
				}
				else {
					// Both lists are rebuilt on each query, so repeated queries do not duplicate
					// entries.
					productsList.clear();
					purchasedList.clear();
					SkuDetails skuDetails;
					Purchase purchase;
					for (String sku : productsSKUs) {
						// Check for item details list
						if (inventory.hasDetails(sku)) {
							skuDetails = inventory.getSkuDetails(sku);
							productsList.add(skuDetails);
						}

						// Check if item purchased or not
						if (inventory.hasPurchase(sku)) {
							purchase = inventory.getPurchase(sku);
							purchasedList.add(purchase);
							// Any SKU found owned is consumed at once; consumeItem looks it up in
							// purchasedList, which is why the purchase is added first.
							consumeItem(purchase.getSku());
						}
					}
					if (observer != null)
						observer.onGetProductsDetails(false, productsList);
				}
			}
		};

	/**
	 * Needs initIabHelper to have run; RESULT_CODE is the request code that
	 * isActivityResultHandled later passes back to the helper.
	 */
	public void startToPurchaseItem(Activity activity, String ItemId)
	{
		mHelper.launchPurchaseFlow(activity, ItemId, RESULT_CODE, mPurchaseFinishedListener);
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
		new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult result, final Purchase purchase)
			{
				if (result.isFailure()) {
					// Handle error
					TrackersManager.sendBreadcrumb("Error purchasing: " + result);
					if (observer != null)
						observer.onPurchaseFinished(true);
					return;
				}
				else {
					// Send information to server then consume it (if needed)
					PurchasedItem item = new PurchasedItem(purchase.getSku(), purchase.getPackageName(), purchase.getToken());
					if (unCompletedPurchasedList == null) {
						unCompletedPurchasedList = new ArrayList<>();
					}
					unCompletedPurchasedList.add(item);

					// The item is saved before sending so that a send that fails or never finishes
					// can be retried later by sendReceiptIfNeeded.
					purchasedItemsStore.saveDataWrapped(activity, unCompletedPurchasedList);

					sendPurchasedItem(item, activity);

				}
			}
		};

	/**
	 * Picks the last purchase in purchasedList with this SKU; when none matches, for example after
	 * an earlier consume succeeded, nothing is done.
	 */
	public void consumeItem(String productSKU)
	{
		Purchase myPurchase = null;
		for (Purchase p : purchasedList) {
			if (p.getSku().equals(productSKU)) {
				myPurchase = p;
			}
		}
		if (myPurchase != null) {
			try {
				mHelper.consumeAsync(myPurchase, mConsumeFinishedListener);
			}
			catch (Exception e) {
			}
		}
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
		new IabHelper.OnConsumeFinishedListener()
		{
			public void onConsumeFinished(Purchase purchase, IabResult result)
			{
				if (result.isSuccess()) {
					// Removing the consumed purchase keeps purchasedList limited to purchases
					// still owned.
					purchasedList.remove(purchase);
					LogUtils.v("SendPurchasedItemDetailsOperation", "onConsumeFinished finished without errors");

				}
				else {
					// handle error
					LogUtils.v("SendPurchasedItemDetailsOperation", "onConsumeFinished finished with errors");
				}
			}
		};

	/**
	 * Afterwards the setup callback returns early and isActivityResultHandled returns false;
	 * initIabHelper must run again before a purchase can start.
	 */
	public void disconnect()
	{
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		activity = null;
	}

	public void setObserver(InAppBillingManager.IAPObserver observer)
	{
		this.observer = observer;
	}

	public interface IAPObserver
	{
		void onGetProductsDetails(boolean isError, List<SkuDetails> productsList);

		void onPurchaseFinished(boolean isError);
	}

	private void sendPurchasedItem(PurchasedItem item, Context context)
	{
		// The upload runs asynchronously with this manager as observer, so the result arrives in
		// handleOperationFinished; a failure to show the dialog is tracked but does not stop the
		// send.
		new SendPurchasedItemDetailsOperation(REQUEST_ID_SEND_PURCHASE, context, item).addObserver(this).executeAsync();
		try {
			createDialog(context);
		}
		catch (Exception e) {
			TrackersManager.trackHandledException(e);
		}
	}

	private void createDialog(Context context)
	{
		// A call while a dialog is showing keeps that dialog, so several sends share one, and the
		// first finished response dismisses it.
		if (dialog != null && dialog.isShowing())
			return;
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.wait_moment));
		dialog.setTitle(context.getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Should be called from the containing Activity's onActivityResult method.
	 *
	 * @return true if the result was related to a purchase flow and was handled
	 * else return false if not.
	 */
	public boolean isActivityResultHandled(int requestCode, int resultCode, Intent data)
	{
		// False both when the helper has been disposed and when the helper does not claim the
		// result.
		if (mHelper == null) {
			return false;
		}
		else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return false;
		}
		else {
			LogUtils.v("onActivityResult handled by IABUtil.");
			return true;
		}
	}

	@Override
	public void updateOperationStatus(Object obj, int type, Object content) {
	}

	@Override
	public void handleOperationFinished(BaseOperation.OperationResponse operationResponse)
	{
		// Only send-purchase responses are handled; on failure the dialog is dismissed but the
		// item stays stored for a later retry.
		if (operationResponse instanceof SendPurchasedItemDetailsOperation.OperationResponse) {
			SendPurchasedItemDetailsOperation.OperationResponse response = (SendPurchasedItemDetailsOperation.OperationResponse) operationResponse;
			if (dialog != null)
				dialog.dismiss();
			if (response.isSuccess()) {
				PurchasedItem purchasedItem = response.getPurchasedItem();
			
				// Walking backwards keeps the positions of unvisited entries valid while entries
				// are removed, and every entry with the same productId goes: two stored entries
				// for one_month_unlimited_pass are both dropped by one response.
				for (int i = unCompletedPurchasedList.size() - 1; i >= 0; i--) {
					PurchasedItem pi = unCompletedPurchasedList.get(i);
					if (pi.productId.equals(purchasedItem.productId)) {
						unCompletedPurchasedList.remove(pi);
					}
				}
				consumeItem(purchasedItem.productId);
				// The operation's own context is used, so the save does not depend on the activity
				// field, which disconnect may have cleared.
				purchasedItemsStore.saveDataWrapped(response.getOperation().getContext(), unCompletedPurchasedList);

				if (observer != null)
					observer.onPurchaseFinished(false);

			}
		}
	}

}
