/*
 * Draws a horizontal divider under each visible RecyclerView child and reserves the same height
 * below every item through getItemOffsets. The divider is either a drawable resource or a
 * solid-colour GradientDrawable sized from a dimension resource. drawForLast only decides whether
 * onDraw paints under the final adapter item.
 */
package com.dralavik.drd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * For use in the {@link RecyclerView}
 */
public class RecyclerViewDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Its intrinsic height sets both the reserved gap and the drawn bounds.
     */
    private Drawable mDivider;

    private boolean drawForLast;

    public RecyclerViewDividerItemDecoration(Context context, @DrawableRes int dividerResId, boolean drawForLast) {
        mDivider = ContextCompat.getDrawable(context, dividerResId);

        this.drawForLast = drawForLast;
    }

    public RecyclerViewDividerItemDecoration(Context context, @ColorRes int dividerColorId, @DimenRes int dimentWidth, boolean drawForLast) {
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setColor(ContextCompat.getColor(context, dividerColorId));
        // Width 0 is harmless because onDraw stretches the bounds to the parent's width; only the
        // height counts, e.g. a 1dp dimension at density 2 gives a 2px divider.
        gradientDrawable.setSize(0, context.getResources().getDimensionPixelSize(dimentWidth));

        mDivider = gradientDrawable;

        this.drawForLast = drawForLast;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // skip drawing dividers while item animations run
        if (state.willRunPredictiveAnimations() || state.willRunSimpleAnimations()) {
            return;
        }

        // The divider spans the padded content area, e.g. width 1080 with 16px side padding draws
        // from 16 to 1064.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The last item is found by adapter position, not by attached-child index, so only
            // the final adapter item skips its divider when drawForLast is false.
            boolean isLastIndex = (parent.getChildAdapterPosition(parent.getChildAt(i)) == state.getItemCount() - 1);

            if (isLastIndex && !drawForLast) {
                continue;
            }

            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // With a child bottom of 200, no margin and a 2px divider, it fills 200 to 202, the
            // gap getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved for every item, including the last one when drawForLast is false.
        outRect.bottom = mDivider.getIntrinsicHeight();
    }
}
