/*
 * Shows BusLine items as rows of the item_line layout and relies on AbstractRecyclerAdapter for
 * the list, context and click listener. Each BusLineViewHolder binds its text view when it is
 * created. On bind, it formats the line title through TextFormatHelper and then styles the arrow
 * character in that title.
 */
package com.dralavik.drd.ui.lines.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.utils.base_adapter.AbstractRecyclerAdapter;
import com.dralavik.drd.utils.base_adapter.DefaultViewHolder;
import com.dralavik.drd.utils.base_adapter.OnItemClickListener;

import java.util.List;

/**
 * Adapter used on bus lines list
 */
public class BusLinesAdapter extends AbstractRecyclerAdapter<BusLine, BusLinesAdapter.BusLineViewHolder> {

    public BusLinesAdapter(List<BusLine> list, Context context, OnItemClickListener<BusLine> itemClickListener) {
        super(list, context, itemClickListener);
    }

    @Override
    protected int getViewRes() {
        return R.layout.item_line;
    }

    @Override
    public BusLineViewHolder onCreateDefaultViewHolder(ViewGroup viewContainer, int viewType, View view) {
        return new BusLineViewHolder(view);
    }

    @Override
    public void onViewHolderBond(BusLineViewHolder holder, int position) {
    }

    public static class BusLineViewHolder extends DefaultViewHolder<BusLine> {

        @BindView(R.id.i_line_tv_line_name)
        TextView textViewLineName;

        public BusLineViewHolder(View view) {
            super(view);
            // Binds textViewLineName in this row's view before any onBindView call reads it.
            ButterKnife.bind(this, view);
        }

        @Override
        protected void onBindView(BusLine data) {
            Spannable spannable = colorArrow(TextFormatHelper.formatLineTitle(itemView.getContext(), data));
            textViewLineName.setText(spannable);
        }

        /**
         * Colors and enlarges the arrow in the title with a foreground span and a relative size span.
         */
        private Spannable colorArrow(String title) {
            Spannable spannable = new SpannableString(title);
            // The title must contain the arrow: indexOf returns -1 otherwise, and setSpan rejects
            // a negative start.
            int arrowPosition = title.indexOf('\u27F7');
            ForegroundColorSpan fcsBlue = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.lines_default_color));
            // Both spans cover just the arrow; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
            // either edge from picking up the style.
            spannable.setSpan(fcsBlue, arrowPosition, arrowPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 1.5f draws the arrow at one and a half times the size of the surrounding text.
            spannable.setSpan(new RelativeSizeSpan(1.5f), arrowPosition, arrowPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }
}
