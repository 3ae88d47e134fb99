package com.dralavik.drd.ui.widget.toolbar;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;

/**
 * A wrapper for a custom toolbar view.
 */
public interface ToolbarWrapper {

    /**
     * Returns the root view of the custom toolbar.
     */
    View getView();

    /**
     * Sets the title of the toolbar.
     */
    void setTitle(@StringRes int resId);

    /**
     * Sets the title of the toolbar. Use this instead if the resource is not available.
     */
    void setTitle(CharSequence title);

    /**
     * Receives both regular menu items and the back button, which is reported with id
     * android.R.id.home.
     */
    interface ToolbarListener {
        boolean onOptionsItemSelected(MenuItem item);
    }
}
