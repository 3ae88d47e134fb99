package com.dralavik.drd.utils.base_adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of AbstractRecyclerAdapter. bind keeps the row's item, so a tap on the row reports it
 * to the click listener, when one is set.
 */
public abstract class DefaultViewHolder<E> extends RecyclerView.ViewHolder {

    private OnItemClickListener<E> onItemClickListener;
    private E data;

    public DefaultViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, data);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener<E> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void bind(E data) {
        this.data = data;
        onBindView(data);
    }

    protected abstract void onBindView(E data);
}
