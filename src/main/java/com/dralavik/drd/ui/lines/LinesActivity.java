/*
 * Shows the bus lines screen: a list of bus lines taken from EarningRulesManager, plus a title and
 * bulleted text fetched from Firestore in the app's language. onCreate binds views first, then
 * fills the list and the read-more text. It then either opens the details of a line passed in the
 * intent or, when no line extra is present, requests the configuration behind a loading fragment.
 * Line details open as LineDetailsFragment in the shared container, with animation when tapped in
 * the list and without it when they come from the intent.
 */
package com.dralavik.drd.ui.lines;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.PreferencesManager;
import com.dralavik.drd.controller.firestore.common.FirestorePullRequestObserver;
import com.dralavik.drd.controller.firestore.requests.GetLinesConfigurationsRequest;
import com.dralavik.drd.model.BusLineConf;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.LoadingFragment;
import com.dralavik.drd.ui.lines.adapter.BusLinesAdapter;
import com.dralavik.drd.ui.lines.fragments.LineDetailsFragment;
import com.dralavik.drd.utils.Utils;

import java.io.IOException;

public class LinesActivity extends BaseActivity implements LineDetailsFragment.FragmentContainer {

    /**
     * Intent extra key for a parcelable BusLine whose details should open as soon as the screen
     * starts.
     */
    private static final String KEY_LINE = "KEY_LINE";

    @BindView(R.id.a_lines_list_recycler_lines)
    RecyclerView recyclerViewLines;

    @BindView(R.id.a_lines_list_tv_read_more)
    TextView textViewReadMore;

    @BindView(R.id.a_lines_list_tv_title)
    TextView textViewTitle;

    @BindView(R.id.a_lines_list_tv_text)
    TextView textViewText;

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, LinesActivity.class);
    }

    /**
     * Variant that makes the screen open directly on the details of the given line; the Firestore
     * configuration is then not fetched.
     */
    public static Intent newIntent(Activity activity, BusLine busLine) {
        Intent intent = new Intent(activity, LinesActivity.class);
        intent.putExtra(KEY_LINE, busLine);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_lines_list);
        // Binding must come before the init calls below, because they read the bound view fields.
        ButterKnife.bind(this);
        initRecyclerView();
        initTextViews();
        extractExtras();
        // Skips the network request when the screen was launched to show one line's details.
        if (!getIntent().hasExtra(KEY_LINE)) getLineConfiguration();
    }

    /**
     * Fetch configuration lines that are managed by firebase
     */
    private void getLineConfiguration() {
        // The loading fragment covers the container until the observer hides it, which happens in
        // both the success and the error callback.
        addFragment(getSupportFragmentManager(), R.id.a_lines_list_fl_container, LoadingFragment.newInstance(), FRAGMENT_TRANSACTION_ANIMATION_FADE, true);
        // The request is keyed by the lowercased app language ISO code, so the returned title and
        // text match the chosen language.
        final GetLinesConfigurationsRequest linesConfigurationsRequest = new GetLinesConfigurationsRequest(
                GetLinesConfigurationsRequest.class,
                PreferencesManager.getAppLanguageIso(this).toLowerCase());
        linesConfigurationsRequest.setUiObserver(new FirestorePullRequestObserver<BusLineConf>() {
            @Override
            public void onRequestSucceeded(BusLineConf result) {
                BaseFragment.hideLoadingFragment(getSupportFragmentManager());
                // A missing result or empty lines text is handled as an error, so the text views
                // are never filled from a blank configuration.
                if (result == null || TextUtils.isEmpty(result.linesText)) {
                    handleError(new IOException("Error empty result"), null);
                } else {
                    bindLinesConfigurations(result);
                }
            }

            @Override
            public void handleErrorReceived(Exception e) {
                BaseFragment.hideLoadingFragment(getSupportFragmentManager());
                handleError(e, null);
            }
        });
        linesConfigurationsRequest.startRequest();
    }

    private void bindLinesConfigurations(BusLineConf configuration) {
        textViewTitle.setText(configuration.linesTitle);
        Spannable spannable = generateTextSpannable(configuration.linesText);
        textViewText.setText(spannable);
    }

    /**
     * Generate a spannable in order to add a colored bullet ( '•' ) on the beginning of each line
     */
    private Spannable generateTextSpannable(String text) {
        // Splits on Windows, Unix and old Mac line endings; the alternation lists \r\n first so
        // that a CRLF pair yields one break and not an extra empty line.
        String[] lines = text.split("\r\n|\n|\r");
        StringBuilder formattedTextBuilder = new StringBuilder();
        int lineLength = text.length();
        int[] spans = new int[lineLength];
        for (int i = 0; i < lines.length; i++) {
            // Records where each bullet lands in the output text. Example: for "A\nB" the first
            // bullet is at 0 and the second at 6, after the four-character prefix, the "A" and the
            // newline.
            spans[i] = formattedTextBuilder.length();
            formattedTextBuilder.append("•   ").append(lines[i]);
            if (i < lines.length - 1) formattedTextBuilder.append("\n");
        }
        Spannable finalText = new SpannableString(formattedTextBuilder.toString());
        for (int startSpan : spans) {
            // Colors only the single bullet character at each recorded offset; the line text keeps
            // the view's own color.
            finalText.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(this, R.color.lines_default_color)), startSpan,
                    startSpan + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return finalText;
    }

    private void extractExtras() {
        // A null extra means the screen shows the list and the fetched text instead of one line's
        // details.
        BusLine busLine = getIntent().getParcelableExtra(KEY_LINE);
        if (busLine == null) return;
        openLineDetails(busLine, false);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewLines.setLayoutManager(layoutManager);
        recyclerViewLines.setNestedScrollingEnabled(false);
        recyclerViewLines.setHasFixedSize(false);
        // Without a loaded bus line list the recycler gets no adapter and stays empty.
        if (EarningRulesManager.getInstance().getBusLineList() == null) return;
        // Tapping a row opens that line's details with animation.
        recyclerViewLines.setAdapter(new BusLinesAdapter(
                EarningRulesManager.getInstance().getBusLineList(), this,
                (view, data) -> openLineDetails(data, true)));
    }

    private void openLineDetails(BusLine busLine, boolean showAnimation) {
        addFragment(R.id.a_lines_list_fl_container, LineDetailsFragment.newInstance(busLine), showAnimation);
    }

    // Renders the read-more text as HTML
    private void initTextViews() {
        // Re-parses the layout's own text as HTML so that markup in the string resource is
        // rendered.
        textViewReadMore.setText(Utils.fromHtml(textViewReadMore.getText().toString()));
    }

    @OnClick(R.id.a_lines_list_iv_back)
    void onToolBarBackClicked() {
        onBackPressed();
    }

    @OnClick(R.id.a_lines_list_tv_read_more)
    void onReadMoreClicked() {
        Utils.openUrlOnBrowser(this, getString(R.string.lines_url));
    }

    @Override
    public void onLineDetailsBackPressed() {
        // Called by LineDetailsFragment; hands the back press to the superclass handling.
        super.onBackPressed();
    }

    @Override
    protected boolean onBackClicked() {
        return super.onBackClicked();
    }
}
