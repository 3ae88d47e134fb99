/*
 * Displays a list of StoreItem entries in a RecyclerView as products, section titles or a no-data
 * message, choosing the row kind from each item's getItemType value. onCreateViewHolder inflates a
 * layout for each type, and onBindViewHolder casts the holder back by the same type before filling
 * it from the item at that position. The list can be given at construction or replaced with
 * setData, which redraws every row. Product rows append HOPPIZ_WORD to the price; it is a static
 * string set from resources each time an adapter is built.
 */
package com.dralavik.drd.ui.balance.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.model.StoreItem;
import com.dralavik.drd.ui.helper.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These type values must match what StoreItem.getItemType returns for each row kind.
     */
    private static final int TYPE_ITEM = 0;

    private static final int TYPE_TITLE = 1;

    private static final int TYPE_NO_DATA = 2;

    /**
     * Shared by all instances and set by the Activity of the most recently built adapter;
     * StoreItemViewHolder is static and reads it from here.
     */
    public static String HOPPIZ_WORD;

    private Context context;

    private List<StoreItem> mData;

    public StoreAdapter(Activity activity) {
        this.context = activity;
        mData = new ArrayList<>();
        HOPPIZ_WORD = activity.getString(R.string.hopiz);
    }

    /**
     * The adapter keeps the caller's list itself, so later changes to that list show up only after
     * a notify call.
     */
    public StoreAdapter(Activity activity, List<StoreItem> mData) {
        this.context = activity;
        this.mData = mData;
        HOPPIZ_WORD = activity.getString(R.string.hopiz);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than item or no-data gets the title layout, but onBindViewHolder has no
        // case for such a type, so the row stays unfilled.
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.item_store_product, null);
            return new StoreItemViewHolder(view);
        } else if (viewType == TYPE_NO_DATA) {
            view = LayoutInflater.from(context).inflate(R.layout.item_store_no_data, null);
            return new NoDataViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_store_title, null);
            return new TitleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                ((StoreItemViewHolder) holder).bindView(mData.get(position), context);
                break;
            case TYPE_TITLE:
                ((TitleViewHolder) holder).bindView(mData.get(position), context);
                break;
            case TYPE_NO_DATA:
                ((NoDataViewHolder) holder).bindView(mData.get(position), context);
                break;
        }
    }

    public StoreItem getEntity(int position) {
        return mData.get(position);
    }

    /**
     * Swaps the list reference and redraws all rows, with no per-item change animation.
     */
    public void setData(List<StoreItem> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public static class StoreItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewStoreItemPic;
        TextView textViewItemName;
        TextView textViewItemPrice;

        public StoreItemViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View v) {
            imageViewStoreItemPic = (ImageView) v.findViewById(R.id.imageViewStoreItemPic);
            textViewItemName = (TextView) v.findViewById(R.id.textViewItemName);
            textViewItemPrice = (TextView) v.findViewById(R.id.textViewItemPrice);
        }

        public void bindView(StoreItem item, Context context) {
            textViewItemName.setText(item.getName());
            // Zero or negative stock shows the sold-out label on gray instead of the price; an
            // in-stock price of 150 reads "150 " followed by HOPPIZ_WORD.
            if (item.getStockCount() > 0) {
                textViewItemPrice.setBackgroundResource(R.color.colorPrimary);
                textViewItemPrice.setText(item.getPrice() + " " + HOPPIZ_WORD);
            } else {
                textViewItemPrice.setBackgroundResource(R.color.colorMiddleGray);
                textViewItemPrice.setText(context.getString(R.string.sold_out));
            }
            if (item.getImage() != null) {
                ImageHelper.loadImage(imageViewStoreItemPic, item.getImage());
            } else {
                // Clears any image left from the row this recycled holder showed before.
                imageViewStoreItemPic.setImageDrawable(null);
            }
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View v) {
            mTitle = (TextView) v.findViewById(R.id.textViewStoreItemTitle);
        }

        public void bindView(StoreItem item, Context context) {
            // Title rows and no-data rows both show the item's name as their text.
            mTitle.setText(item.getName());
        }

    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {

        TextView mContent;

        public NoDataViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View v) {
            mContent = (TextView) v.findViewById(R.id.textViewStoreItemNoData);

        }

        public void bindView(StoreItem item, Context context) {
            mContent.setText(item.getName());
        }

    }
}
