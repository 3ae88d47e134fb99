/*
 * Callback for a tap on a list row, giving the tapped view and its item.
 */
package com.dralavik.drd.utils.base_adapter;

import android.view.View;

public interface OnItemClickListener<K> {
    void onItemClick(View view, K item);
}
