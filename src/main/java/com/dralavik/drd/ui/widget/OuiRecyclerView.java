/*
 * A RecyclerView that leaves out the base class's attach-to-window work when shown in the layout
 * editor and otherwise behaves as a plain RecyclerView.
 */
package com.dralavik.drd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class OuiRecyclerView extends RecyclerView {

    public OuiRecyclerView(Context context) {
        super(context);
    }

    public OuiRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OuiRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        // In the editor super.onAttachedToWindow is never called, so none of RecyclerView's attach
        // handling runs for the preview.
        if (!isInEditMode()) {
            super.onAttachedToWindow();
        }
    }
}
