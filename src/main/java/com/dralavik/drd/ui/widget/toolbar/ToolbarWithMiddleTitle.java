/*
 * Wraps a Toolbar view that has a centered title text view and a right-side menu inflated from a
 * menu resource. Menu clicks and a back navigation icon are hooked up only when a listener is
 * given. A back tap is reported as a menu item with id android.R.id.home, created on a throwaway
 * PopupMenu's menu, so callers handle back like any options item.
 */
package com.dralavik.drd.ui.widget.toolbar;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.dralavik.drd.R;

/**
 * A custom toolbar. This can contain a center title and also custom inflated menus on the top right.
 */
public class ToolbarWithMiddleTitle implements ToolbarWrapper, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    private ToolbarListener listener;
    private View itemView;
    private Toolbar toolbar;
    private MenuItem backMenuItem;
    private TextView titleTextView;

    public ToolbarWithMiddleTitle(@Nullable View toolbarItemView, @Nullable ToolbarListener listener) {
        super();

        this.itemView = toolbarItemView;
        this.listener = listener;

        // The passed view must itself be a Toolbar, or this cast throws.
        toolbar = (Toolbar) itemView;
        titleTextView = itemView.findViewById(R.id.common_toolbar_text_title);

        if (this.listener != null) {
            toolbar.setOnMenuItemClickListener(this);
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_back_white);
            toolbar.setNavigationOnClickListener(this);

            PopupMenu popupMenu = new PopupMenu(this.itemView.getContext(), this.itemView);
            backMenuItem = popupMenu.getMenu().add(0, android.R.id.home, 0, R.string.app_name);
        }
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        titleTextView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void onCreateOptionsMenu(@MenuRes int menuRes) {
        // Clearing first keeps repeated calls from stacking items from several menus.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
    }

    public MenuItem findMenuItem(@IdRes int menuItemRes) {
        return toolbar.getMenu().findItem(menuItemRes);
    }

    /**
     * The listener's result tells the Toolbar whether the click was handled; both click callbacks
     * are registered only when the listener is non-null.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return listener.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        listener.onOptionsItemSelected(backMenuItem);
    }
}
