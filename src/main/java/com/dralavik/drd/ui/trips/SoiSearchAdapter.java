/*
 * Recycler adapter for place search results. The base AbstractRecyclerAdapter holds the list and
 * the click listener, while this class supplies the row layout item_soi_search_item and creates
 * SoiViewHolder rows that show a result's name and address. Clicks reach the listener given to the
 * constructor through each row holder.
 */
package com.dralavik.drd.ui.trips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.model.NavitiaSearchResult;
import com.dralavik.drd.utils.base_adapter.AbstractRecyclerAdapter;
import com.dralavik.drd.utils.base_adapter.DefaultViewHolder;
import com.dralavik.drd.utils.base_adapter.OnItemClickListener;

import java.util.List;

public class SoiSearchAdapter extends AbstractRecyclerAdapter<NavitiaSearchResult, SoiSearchAdapter.SoiViewHolder> {

    public SoiSearchAdapter(List<NavitiaSearchResult> items, Context context, OnItemClickListener<NavitiaSearchResult> clickListener) {
        super(items, context, clickListener);
    }

    /**
     * Each new row holder gets the adapter's clickListener, so taps on any row go to the same
     * listener passed to the constructor.
     */
    @Override
    public SoiSearchAdapter.SoiViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType, View itemView) {
        SoiSearchAdapter.SoiViewHolder viewHolder = new SoiSearchAdapter.SoiViewHolder(itemView);
        viewHolder.setOnItemClickListener(clickListener);
        return viewHolder;
    }

    @Override
    protected int getViewRes() {
        return R.layout.item_soi_search_item;
    }

    @Override
    public void onViewHolderBond(SoiSearchAdapter.SoiViewHolder viewHolder, final int viewHolderPosition) {

    }

    /**
     * Views are bound once when the holder is created, so onBindView only has to set the text when
     * the row is reused for another result.
     */
    public static class SoiViewHolder extends DefaultViewHolder<NavitiaSearchResult> {

       @BindView(R.id.textViewSoiTitle) TextView textViewSoiTitle;
       @BindView(R.id.textViewSoiAddress) TextView textViewSoiAddress;

        public SoiViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onBindView(NavitiaSearchResult data) {
            textViewSoiTitle.setText(data.getName());
            textViewSoiAddress.setText(data.getAddress());
        }
    }
}
