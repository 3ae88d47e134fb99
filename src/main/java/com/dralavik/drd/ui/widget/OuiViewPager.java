/*
 * Lets swiping of a ViewPager be turned off by refusing touch handling while a flag is clear.
 */
package com.dralavik.drd.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off. With paging disabled, pages change only through
 * setCurrentItem.
 */
public class OuiViewPager extends ViewPager {

    /**
     * Swiping is on until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public OuiViewPager(Context context) {
        super(context);
    }

    public OuiViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the superclass is skipped and false returned, so the pager never takes a
        // gesture from its children.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Likewise drops touches that reach the pager itself while disabled.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
