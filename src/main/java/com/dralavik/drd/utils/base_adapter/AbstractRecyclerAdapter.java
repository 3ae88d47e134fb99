/*
 * Base RecyclerView adapter that holds a mutable item list, builds every holder from a
 * subclass-supplied layout and binds each item through the holder's bind method. Subclasses give
 * the layout resource, construct the holder and get a hook before each bind. Each mutating method
 * changes mData first and then sends the matching RecyclerView notification, so rows and list stay
 * in step. While loadingVisible is set, getItemCount reports one extra trailing row at position
 * mData.size(), which gets the loading view type and is left unbound.
 */
package com.dralavik.drd.utils.base_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecyclerAdapter<E, K extends DefaultViewHolder<E>> extends RecyclerView.Adapter<K> {

    private static final int VIEW_DEFAULT = 1;
    private static final int VIEW_LOADING = 2;
    /**
     * Handed to each holder when it is created, so a listener set later reaches only holders
     * created after that.
     */
    protected OnItemClickListener<E> clickListener;

    protected List<E> mData = new ArrayList<>();
    protected Context context;
    protected boolean loadingVisible;

    protected abstract int getViewRes();

    public AbstractRecyclerAdapter(Context context) {
        this.context = context;
    }

    public AbstractRecyclerAdapter(List<E> mData, Context context) {
        this.mData = mData;
        this.context = context;
    }

    public AbstractRecyclerAdapter(List<E> mData, Context context, OnItemClickListener<E> clickListener) {
        this.mData = mData;
        this.context = context;
        this.clickListener = clickListener;
    }


    @NonNull
    @Override
    public final K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with no parent usually leaves the XML root's layout params unset, which is why
        // they may be null below and are then rebuilt as match-parent width and wrap-content
        // height.
        View convertView = LayoutInflater.from(context).inflate(getViewRes(), null);
        ViewGroup.LayoutParams viewParams = convertView.getLayoutParams();
        if (viewParams != null) {
            viewParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            viewParams = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        convertView.setLayoutParams(viewParams);
        K defaultViewHolder = onCreateDefaultViewHolder(parent, viewType, convertView);

        defaultViewHolder.setOnItemClickListener(clickListener);

        return defaultViewHolder;
    }

    private View createProgressView() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        ProgressBar circle = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        circle.setLayoutParams(layoutParams);
        circle.setPadding(100, 100, 100, 100);
        return circle;
    }

    @Override
    public final void onBindViewHolder(@NonNull K holder, int position) {
        // Position mData.size() exists only while loadingVisible is true and is the loading row,
        // so no item is read or bound for it.
        if (position != mData.size()) {
            onViewHolderBond(holder, position);
            holder.bind(mData.get(position));
        }
    }


    public abstract K onCreateDefaultViewHolder(@NonNull ViewGroup parent, int viewType, View view);

    public abstract void onViewHolderBond(@NonNull K holder, int position);

    @Override
    public int getItemCount() {
        return loadingVisible ? mData.size() + 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == mData.size() ? VIEW_LOADING : VIEW_DEFAULT;
    }

    public E getEntity(int position) {
        // -1 matches RecyclerView.NO_POSITION; it and any index past the end, including the
        // loading row, give null instead of an exception.
        if (mData == null || position == -1 || position >= mData.size())
            return null;
        else
            return this.mData.get(position);
    }

    public void addEntity(int position, E entity) {
        mData.add(position, entity);
        notifyItemInserted(position);
    }

    public void addEntity(E entity) {
        mData.add(entity);
        notifyItemInserted(mData.size() - 1);
    }

    public void setData(List<E> dataList) {
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // up here without any notification.
        mData = dataList;
        notifyDataSetChanged();
    }

    public void deleteEntity(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void moveEntity(int fromPosition, int toPosition) {
        move(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void move(List<E> list, int n, int m) {
        // Removing first shifts later items, e.g. [a,b,c] with n=0 and m=2 becomes [b,c] and then
        // [b,c,a], which matches notifyItemMoved(0, 2).
        list.add(m, list.remove(n));
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void showLoading(boolean toggle) {
        loadingVisible = toggle;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener<E> clickListener) {
        this.clickListener = clickListener;
    }
}
