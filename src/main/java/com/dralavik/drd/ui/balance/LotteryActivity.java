/*
 * initiateViews hides the content behind a loading view and calls loadLotteryDetails, which
 * AndroidAnnotations runs on a background thread; the fetched details and the stored profile then
 * go to bindData on the UI thread. bindData keeps the details in a field because onAnswerClicked
 * later reads the rules link from it. The activity is the FAQ adapter's AdapterContainer, so link
 * and answer taps in the list come back to onLotteryLinkClicked and onAnswerClicked.
 */
package com.dralavik.drd.ui.balance;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.LotteryDetailsResponse;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.balance.adapters.LotteryFaqAdapter;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.WebViewActivity;
import com.dralavik.drd.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The current lottery of the user's country: its title, description and FAQ, with the user's
 * ticket balance. Tapping the balance opens the hop store, where tickets are bought.
 */
@EActivity(R.layout.activity_lottery)
public class LotteryActivity extends BaseActivity implements LotteryFaqAdapter.AdapterContainer {

    @ViewById(R.id.a_lottery_scroll_content) View contentView;
    @ViewById(R.id.a_lottery_view_loading) View loadingView;
    @ViewById(R.id.a_lottery_text_month) TextView lotteryMonthTextView;
    @ViewById(R.id.a_lottery_text_balance) TextView balanceTextView;
    @ViewById(R.id.a_lottery_text_details) TextView detailsTextView;
    @ViewById(R.id.a_lottery_recycler_faq) RecyclerView faqRecyclerView;

    /**
     * Null until bindData runs; the adapter that calls onAnswerClicked is created only after it is
     * set.
     */
    private LotteryDetailsResponse lotteryDetails;

    public static Intent newIntent(Context context) {
        return LotteryActivity_.intent(context).get();
    }

    @AfterViews
    void initiateViews() {
        initializeToolbar((Toolbar) findViewById(R.id.common_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        faqRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Content stays hidden until bindData has filled every field, so a half-bound screen is
        // never shown.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadLotteryDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Background
    void loadLotteryDetails() {
        try {
            // The profile is read on the background thread alongside the fetch, so the balance
            // reflects the profile as stored at that moment.
            bindData(UserManager.getProfile(), ApiManager.getInstance().fetchLotteryDetails(UserManager.getCountry()));
        } catch (Throwable e) {
            // Nothing to show without the details: the screen closes once the error is read.
            handleError(e, this::finish);
        }
    }

    @UiThread
    void bindData(Profile profile, LotteryDetailsResponse lotteryDetails) {
        // The activity may have been closed during the fetch; a null answer closes it too, since
        // there would be nothing to show.
        if (isFinishing() || lotteryDetails == null) {
            finish();
            return;
        }
        this.lotteryDetails = lotteryDetails;
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        lotteryMonthTextView.setText(lotteryDetails.getTitle());
        detailsTextView.setText(lotteryDetails.getDescription());
        // Without a signed-in profile the balance shows 0.
        balanceTextView.setText(String.valueOf(profile == null ? 0 : profile.getLotteryCount()));
        // Created only here, after lotteryDetails is set, so callbacks from this adapter find the
        // field filled.
        faqRecyclerView.setAdapter(new LotteryFaqAdapter(this, lotteryDetails, this));
    }

    @Click(R.id.a_lottery_layout_balance_container)
    void onLotteryBalanceClicked() {
        // Tickets are bought in the hop store, so the balance row leads there.
        startActivity(HopStoreActivity.newIntent(this));
    }

    @Override
    public void onLotteryLinkClicked(String title, String link) {
        startActivity(WebViewActivity.newIntent(this, link, title));
    }

    /**
     * The underlined part of the rules answer opens the full rules document.
     */
    @Override
    public void onAnswerClicked(View widget, LotteryFaqAdapter.FAQWrapper faqWrapper) {
        // Only the rules entry reacts; taps on other answers, or on the rules answer when the
        // details carry no PDF link, do nothing.
        if (LotteryFaqAdapter.ID_RULES.equals(faqWrapper.getId()) && !TextUtils.isEmpty(lotteryDetails.getRulePdfUrl())) {
            Utils.openUrlOnBrowser(this, lotteryDetails.getRulePdfUrl());
        }
    }
}
