/*
 * Builds a fixed list of up to four lottery FAQ entries from a LotteryDetailsResponse and shows
 * them as collapsible rows in a RecyclerView. Each entry is a FAQWrapper. It is held in a list for
 * lookups by position and in a map keyed by id, so that clicks reported by LotteryFaqViewHolder
 * through HolderContainer can find it. The holder reports expand and collapse by id, and the
 * adapter records the new state on the wrapper so that rebinding a recycled holder restores it.
 * Link rows and answer clicks are passed up to the AdapterContainer.
 */
package com.dralavik.drd.ui.balance.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.network.LotteryDetailsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryFaqAdapter extends RecyclerView.Adapter<LotteryFaqViewHolder>
        implements LotteryFaqViewHolder.HolderContainer {

    /**
     * Fixed id of the rules entry; every other entry gets an id derived from its question text.
     */
    public final static String ID_RULES = "rules_id";

    /**
     * Holds the display order, so position n in the RecyclerView is element n.
     */
    private final List<FAQWrapper> faqWrapperList;
    /**
     * Holds the same wrappers as faqWrapperList, keyed by id; two entries with the same question
     * get the same id, so the map keeps only the later one while the list shows both.
     */
    private final Map<String, FAQWrapper> faqMap;
    private final AdapterContainer adapterContainer;

    public LotteryFaqAdapter(Context context, LotteryDetailsResponse response, AdapterContainer adapterContainer) {
        this.adapterContainer = adapterContainer;
        faqMap = new HashMap<>();
        faqWrapperList = new ArrayList<>();
        createFAQList(context, response);
    }

    @Override
    public LotteryFaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LotteryFaqViewHolder(parent, this);
    }

    @Override
    public void onBindViewHolder(LotteryFaqViewHolder holder, int position) {
        holder.onBindViewHolder(faqWrapperList.get(position));
    }

    @Override
    public int getItemCount() {
        return faqWrapperList.size();
    }

    @Override
    public void onExpandCollapseFAQ(String faqId, boolean isExpanded) {
        FAQWrapper currentFaq = faqMap.get(faqId);
        // An id with no entry is ignored.
        if (currentFaq == null) {
            return;
        }
        // Stored on the shared wrapper so that onBindViewHolder restores the state after
        // recycling; for a link row the holder always passes false, and the row's answer is handed
        // on as the link, with the question as its title.
        currentFaq.expanded = isExpanded;
        if (currentFaq.isExternalLink()) {
            adapterContainer.onLotteryLinkClicked(currentFaq.question, currentFaq.answer);
        }
    }

    @Override
    public void onAnswerClicked(View widget, FAQWrapper faqWrapper) {
        adapterContainer.onAnswerClicked(widget, faqWrapper);
    }

    private void createFAQList(
            Context context,
            LotteryDetailsResponse response) {
        // The call order is the display order: draw date, rules, description, then the
        // previous-results link only when its URL is non-empty, giving three or four rows.
        createFAQ(
                context.getString(R.string.draw_date),
                response.getDrawDateDesc(),
                false);
        createFAQ(
                ID_RULES,
                context.getString(R.string.rules_of_lotteries),
                response.getRules(),
                false);
        createFAQ(
                context.getString(R.string.lottery_description),
                response.getLotsDesc(),
                false);
        if (!TextUtils.isEmpty(response.getLastResultUrl())) {
            createFAQ(
                    context.getString(R.string.previous_draw_results),
                    response.getLastResultUrl(),
                    true);
        }
    }

    private void createFAQ(String id, String question, String answer, boolean isExternalLink) {
        FAQWrapper faqWrapper = new FAQWrapper();
        // A null or empty id falls back to the question's hash plus a trailing space, e.g. a hash
        // of 12345 gives "12345 ".
        faqWrapper.id = TextUtils.isEmpty(id) ? question.hashCode() + " " : id;
        faqWrapper.answer = answer;
        faqWrapper.question = question;
        faqWrapper.externalLink = isExternalLink;
        faqWrapperList.add(faqWrapper);
        faqMap.put(faqWrapper.id, faqWrapper);
    }

    private void createFAQ(String question, String answer, boolean isExternalLink) {
        createFAQ(null, question, answer, isExternalLink);
    }

    public interface AdapterContainer {
        void onLotteryLinkClicked(String title, String link);

        void onAnswerClicked(View widget, FAQWrapper faqWrapper);
    }

    public static final class FAQWrapper {
        private String id;
        private String question;
        private String answer;
        private boolean externalLink;
        private boolean expanded;

        public String getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public boolean isExternalLink() {
            return externalLink;
        }
    }
}
