/*
 * An EditText that passes itself and its XML attributes to FontHelper.applyTypeface right after
 * construction to set its font.
 */
package com.dralavik.drd.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dralavik.drd.ui.helper.FontHelper;

public class OuiEditText extends EditText {

    /**
     * A view built from code has no attributes, so null is passed on.
     */
    public OuiEditText(Context context) {
        super(context);
        initialize(context, null);
    }

    public OuiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public OuiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Skipped in the layout editor, so the preview renders without the custom font.
        if (!isInEditMode()) {
            FontHelper.applyTypeface(context, this, attrs);
        }
    }

}
