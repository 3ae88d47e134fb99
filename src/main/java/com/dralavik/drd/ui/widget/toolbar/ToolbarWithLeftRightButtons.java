/*
 * Builds a toolbar from a layout with a back image, left and right text buttons and a centered
 * title, with all buttons hidden until showButton reveals them. The constructor inflates a menu
 * resource into a throwaway PopupMenu only to obtain MenuItem objects, and tags each button view
 * with the item of the matching id. Every click goes through onClick, which hands that item to the
 * listener as if it were an options-menu selection.
 */
package com.dralavik.drd.ui.widget.toolbar;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.PopupMenu;

import com.dralavik.drd.R;

/**
 * A custom toolbar. This can contain left, right button, a center title and a back button on the top left.
 * <p>
 * Each button carries a {@link MenuItem} as its tag, which is passed to the listener when the button is clicked.
 */
public class ToolbarWithLeftRightButtons implements ToolbarWrapper, View.OnClickListener {

    /**
     * These constants equal the ids of the tagged menu items, so a listener can compare
     * item.getItemId() against them.
     */
    public static final int BUTTON_LEFT = R.id.action_menu_left_action;
    public static final int BUTTON_RIGHT = R.id.action_menu_right_action;
    public static final int BUTTON_BACK = android.R.id.home;

    private ToolbarListener listener;
    private View itemView;

    private View backImageView;
    private TextView leftActionTextView;
    private TextView rightActionTextView;
    private TextView titleTextView;

    public ToolbarWithLeftRightButtons(LayoutInflater inflater, ViewGroup parent, ToolbarListener listener) {
        this(inflater.inflate(R.layout.item_toolbar_left_right_buttons, parent, false), listener);
    }

    public ToolbarWithLeftRightButtons(View itemView, ToolbarListener listener) {
        this.itemView = itemView;
        this.listener = listener;

        backImageView = this.itemView.findViewById(R.id.i_custom_toolbar_image_back);
        leftActionTextView = this.itemView.findViewById(R.id.i_custom_toolbar_text_left_action);
        rightActionTextView = this.itemView.findViewById(R.id.i_custom_toolbar_text_right_action);
        titleTextView = this.itemView.findViewById(R.id.i_custom_toolbar_text_title);

        leftActionTextView.setVisibility(View.GONE);
        rightActionTextView.setVisibility(View.GONE);
        backImageView.setVisibility(View.GONE);

        PopupMenu popupMenu = new PopupMenu(this.itemView.getContext(), this.itemView);
        popupMenu.inflate(R.menu.menu_toolbar_with_left_right_buttons);
        // If the menu has no item with an id, findItem gives null and that button's clicks are
        // then dropped in onClick.
        backImageView.setTag(popupMenu.getMenu().findItem(android.R.id.home));
        leftActionTextView.setTag(popupMenu.getMenu().findItem(R.id.action_menu_left_action));
        rightActionTextView.setTag(popupMenu.getMenu().findItem(R.id.action_menu_right_action));

        backImageView.setOnClickListener(this);
        leftActionTextView.setOnClickListener(this);
        rightActionTextView.setOnClickListener(this);
    }

    /**
     * Only the two text buttons take text; BUTTON_BACK and any other value are ignored.
     */
    public void setButton(@Button int button, @StringRes int textRes) {
        if (button == BUTTON_LEFT) {
            leftActionTextView.setText(textRes);
        } else if (button == BUTTON_RIGHT) {
            rightActionTextView.setText(textRes);
        }
    }

    /**
     * Hiding uses GONE, so a hidden button gives up its layout space; values other than the three
     * constants change nothing.
     */
    public void showButton(@Button int button, boolean show) {
        View view = null;
        switch (button) {
            case BUTTON_BACK:
                view = backImageView;
                break;

            case BUTTON_LEFT:
                view = leftActionTextView;
                break;

            case BUTTON_RIGHT:
                view = rightActionTextView;
                break;
        }
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string through the view's context and reuses the CharSequence path.
        setTitle(itemView.getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // A click is reported only when a listener was given and the view's tag is a MenuItem.
        if (listener != null) {
            if (v.getTag() instanceof MenuItem) {
                listener.onOptionsItemSelected((MenuItem) v.getTag());
            }
        }
    }

    /**
     * Restricts lint-checked arguments to the three button constants.
     */
    @IntDef({BUTTON_LEFT, BUTTON_RIGHT, BUTTON_BACK})
    public @interface Button {
    }
}
