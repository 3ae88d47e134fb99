/*
 * onCreate builds the list and calls loadStoreItems, which fetches on a BackgroundExecutor thread
 * and hands the list to bindStoreItems on the UI thread. bindStoreItems turns the products into
 * title rows followed by their items, and clicks map from adapter positions back to those rows.
 * The toolbar balance comes from the stored profile in onResume, not from the store call.
 * shareTextToFacebook keeps its CallbackManager in a field so onActivityResult can pass the share
 * dialog's result back to it.
 */
package com.dralavik.drd.ui.balance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.StoreItem;
import com.dralavik.drd.ui.balance.adapters.StoreAdapter;
import com.dralavik.drd.ui.balance.fragments.StoreItemDetailsFragment;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hop store: the products of the user's country under a title row per category, and the hopiz
 * balance in the toolbar. A product in stock opens StoreItemDetailsFragment, which buys it.
 */
public class HopStoreActivity extends BaseActivity {

    /**
     * Row kinds set on rows this activity builds; onStoreItemClicked treats itemType 0 as a real
     * product.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_NO_DATA = 2;

    private RecyclerView itemsRecyclerView;
    private View loadingView;
    private StoreAdapter storeAdapter;
    private CallbackManager callbackManager;

    public static Intent newIntent(Context context) {
        return new Intent(context, HopStoreActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hop_store);
        initializeToolbar((Toolbar) findViewById(R.id.common_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingView = findViewById(R.id.a_hop_store_progress_loading);
        itemsRecyclerView = findViewById(R.id.a_hop_store_recycler_items);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        storeAdapter = new StoreAdapter(this);
        itemsRecyclerView.setAdapter(storeAdapter);
        // StoreAdapter has no click callback, so each row gets one when it is attached.
        itemsRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // getChildAdapterPosition can give NO_POSITION for a row that is no longer bound,
                // which onStoreItemClicked ignores.
                view.setOnClickListener(v -> onStoreItemClicked(itemsRecyclerView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        loadStoreItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebound on each resume, so the balance follows the stored profile.
        Profile profile = UserManager.getProfile();
        if (profile != null) {
            setToolbarTile(getString(R.string.you_have_s_hopiz_format, TextFormatHelper.formatHopizCredit(profile.getHopizCount())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadStoreItems() {
        loadingView.setVisibility(View.VISIBLE);
        // The fetch runs off the UI thread, and runOnUiThread brings the result back because the
        // adapter must be changed on the UI thread.
        BackgroundExecutor.execute(() -> {
            try {
                List<StoreItem> items = ApiManager.getInstance().fetchStoreItems(UserManager.getCountry(), null);
                runOnUiThread(() -> bindStoreItems(items));
            } catch (Throwable e) {
                // finish is passed as the action after the error, since the screen has nothing to
                // show without items.
                handleError(e, this::finish);
            }
        });
    }

    private void bindStoreItems(List<StoreItem> items) {
        loadingView.setVisibility(View.GONE);
        // Categories keep the order in which their first product came.
        Map<String, List<StoreItem>> categories = new LinkedHashMap<>();
        // Products are grouped by category in arrival order: items in categories A, B, A give rows
        // title A, A1, A3, title B, B2.
        for (StoreItem item : items) {
            List<StoreItem> categoryItems = categories.get(item.getProductCategory());
            if (categoryItems == null) {
                categoryItems = new ArrayList<>();
                categories.put(item.getProductCategory(), categoryItems);
            }
            categoryItems.add(item);
        }
        List<StoreItem> rows = new ArrayList<>();
        for (Map.Entry<String, List<StoreItem>> category : categories.entrySet()) {
            // A product with a null or empty category is still grouped, but its group gets no
            // title row, so it follows the previous group directly.
            if (!TextUtils.isEmpty(category.getKey())) {
                rows.add(createRow(category.getKey(), TYPE_TITLE));
            }
            rows.addAll(category.getValue());
        }
        // Only when no products came back: a single no-data row carrying the store_no_items text.
        if (rows.isEmpty()) {
            rows.add(createRow(getString(R.string.store_no_items), TYPE_NO_DATA));
        }
        storeAdapter.setData(rows);
    }

    /**
     * Builds a non-product row: only name and itemType are set, everything else keeps StoreItem's
     * defaults.
     */
    private static StoreItem createRow(String name, int itemType) {
        StoreItem row = new StoreItem();
        row.setName(name);
        row.setItemType(itemType);
        return row;
    }

    private void onStoreItemClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The position maps into the same row list bindStoreItems set, so it may land on a title
        // or no-data row.
        StoreItem item = storeAdapter.getEntity(position);
        // Only products open, and sold-out ones stay closed.
        if (item.getItemType() == 0 && item.getStockCount() > 0) {
            addFragment(R.id.a_hop_store_layout_details_container, StoreItemDetailsFragment.newInstance(item), true);
        }
    }

    /**
     * Opens the Facebook share dialog with the item's share message. onShared runs once the post
     * is shared; onCancelled runs when it is cancelled or fails.
     */
    public void shareTextToFacebook(StoreItem item, Runnable onShared, Runnable onCancelled) {
        // The SDK is initialised on each share, before the dialog is built.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // A new CallbackManager replaces any earlier one, so only the latest share dialog receives
        // results.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onShared.run();
            }

            @Override
            public void onCancel() {
                onCancelled.run();
            }

            @Override
            public void onError(FacebookException error) {
                // An error is reported the same way as a cancel, giving the caller a single
                // failure path.
                onCancelled.run();
            }
        });
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getString(R.string.url_store_page, getPackageName())))
                .setQuote(item.getFbShareMessage())
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until the first share, so results of other activities are only passed to super.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
