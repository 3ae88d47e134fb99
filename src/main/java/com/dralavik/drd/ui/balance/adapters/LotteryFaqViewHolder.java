/*
 * Renders one FAQ row: a title with an arrow icon, and an answer text that is shown or hidden.
 * onBindViewHolder copies the wrapper's state into the views. A title click toggles the answer in
 * place and reports the new state by id to the HolderContainer, which is the adapter, so the state
 * survives recycling. Rows marked as external links never expand; a title click on them only
 * reports false so the container can open the link.
 */
package com.dralavik.drd.ui.balance.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.balance.adapters.LotteryFaqAdapter.FAQWrapper;
import com.dralavik.drd.utils.Utils;

public class LotteryFaqViewHolder extends RecyclerView.ViewHolder {

    private final HolderContainer holderContainer;

    /**
     * Returned by ButterKnife.bind; releasing it through onUnbindViewHolder clears the bound views
     * and click listeners.
     */
    private final Unbinder unbinder;

    @BindView(R.id.i_lottery_faq_vh_text_answer)
    TextView answerTextView;

    @BindView(R.id.i_lottery_faq_vh_text_title)
    TextView questionTextView;

    @BindView(R.id.i_lottery_faq_vh_image_title_arrow)
    View arrowIconView;

    /**
     * Wrapper from the latest bind; the click handlers read it, so they act on whichever row the
     * holder currently shows.
     */
    private FAQWrapper faqWrapper;

    public LotteryFaqViewHolder(
            ViewGroup parent,
            HolderContainer holderContainer) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lottery_faq, parent, false));
        this.holderContainer = holderContainer;
        unbinder = ButterKnife.bind(this, itemView);
    }

    public void onBindViewHolder(FAQWrapper faqWrapper) {
        this.faqWrapper = faqWrapper;
        questionTextView.setText(faqWrapper.getQuestion());
        if (TextUtils.isEmpty(faqWrapper.getAnswer())) {
            answerTextView.setText("Data missing, please contact system administrator");
        } else {
            Utils.underlineText(answerTextView, faqWrapper.getAnswer(), itemView.getContext().getString(R.string.find_rules_details));
        }

        // Recycled holders keep their old visibility, so every bind sets it explicitly from the
        // wrapper.
        if (faqWrapper.isExpanded() && !faqWrapper.isExternalLink()) {
            expandAnswer();
        } else {
            collapseAnswer();
        }

        // Runs after collapseAnswer, so this -90 rotation replaces the 0 set there and link rows
        // show a sideways arrow.
        if (faqWrapper.isExternalLink()) {
            arrowIconView.animate().rotation(-90);
        }
    }

    public void onUnbindViewHolder() {
        unbinder.unbind();
    }

    @OnClick(R.id.i_lottery_faq_vh_layout_title)
    void onTitleContainerClick() {
        if (faqWrapper.isExternalLink()) {
            holderContainer.onExpandCollapseFAQ(faqWrapper.getId(), false);
            return;
        }

        // The answer's current visibility, not the wrapper flag, decides which way the row
        // toggles.
        if (answerTextView.getVisibility() == View.GONE) {
            expandAnswer();
            holderContainer.onExpandCollapseFAQ(faqWrapper.getId(), true);
        } else {
            collapseAnswer();
            holderContainer.onExpandCollapseFAQ(faqWrapper.getId(), false);
        }
    }

    @OnClick(R.id.i_lottery_faq_vh_text_answer)
    void OnAnswerClicked(View widget) {
        holderContainer.onAnswerClicked(widget, faqWrapper);
    }

    private void collapseAnswer() {
        arrowIconView.animate().rotation(0);
        answerTextView.setVisibility(View.GONE);
    }

    private void expandAnswer() {
        arrowIconView.animate().rotation(180);
        answerTextView.setVisibility(View.VISIBLE);
    }

    interface HolderContainer {
        void onExpandCollapseFAQ(String faqId, boolean isExpanded);

        void onAnswerClicked(View widget, FAQWrapper faqWrapper);
    }
}
