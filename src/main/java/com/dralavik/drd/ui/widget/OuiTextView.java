/*
 * A TextView whose typeface is applied through FontHelper from the XML attributes at construction.
 * Each of the three constructors routes to the same initialize step.
 */
package com.dralavik.drd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralavik.drd.ui.helper.FontHelper;

/**
 * Custom text view for specific fonts.
 */
public class OuiTextView extends TextView {

    public OuiTextView(final Context context) {
        super(context);
        initialize(context, null);
    }

    public OuiTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public OuiTextView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The font is skipped when isInEditMode reports a layout editor preview, so FontHelper
        // runs only in a live app.
        if (!isInEditMode()) {
            FontHelper.applyTypeface(context, this, attrs);
        }
    }
}
