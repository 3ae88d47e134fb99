/*
 * Shows or hides the soft keyboard through the system InputMethodManager; the activity variant
 * picks a view and passes it to the view variant.
 */
package com.dralavik.drd.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class KeyboardUtils {

    /**
     * Hides the soft keyboard of the window the view is attached to. A null view does nothing.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View focused = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window's token, so the keyboard
        // can be hidden anyway.
        hideSoftKeyboard(focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void showSoftKeyboard(EditText editText) {
        // Focus is requested first because showSoftInput acts on the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
