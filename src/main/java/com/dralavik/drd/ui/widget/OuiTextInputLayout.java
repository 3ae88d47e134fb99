package com.dralavik.drd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.helper.FontHelper;
import com.dralavik.drd.utils.KeyboardUtils;

/**
 * View layout for {@link EditText} input. Common usage is when
 * a select list for a combo box is required.
 */
public class OuiTextInputLayout extends LinearLayout implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, android.text.TextWatcher {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_VALID = 2;
    public static final int STATE_INVALID = 3;

    /**
     * Used to notify text changed.
     */
    public static abstract class TextWatcher {
        /**
         * No-op defaults, so subclasses override only the callbacks they need. The view passed in
         * is the layout, not the EditText.
         */
        public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(View view, CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(View view, Editable s) {
        }
    }

    /**
     * Shared by the layout and, in popup or TYPE_NULL mode, the EditText. With an adapter it opens
     * the popup. Otherwise a click on the layout shows the keyboard if the editor accepts input; a
     * click on the editor, or any click when the input type is TYPE_NULL, hides it and forwards
     * the click.
     */
    private final View.OnClickListener textOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (null != popupListAdapter) {
                showPopupWindow();

                KeyboardUtils.hideSoftKeyboard(OuiTextInputLayout.this);
            } else {
                final boolean athEditText = view instanceof EditText;

                if (!athEditText && editText.getInputType() != InputType.TYPE_NULL) {
                    // show the soft keyboard for the edit text object
                    post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.showSoftKeyboard(editText);
                        }
                    });
                } else if (!athEditText || editText.getInputType() == InputType.TYPE_NULL) {
                    KeyboardUtils.hideSoftKeyboard(OuiTextInputLayout.this);

                    // pass click event to listening agents
                    if (null != onClickListener && !onClickListener.equals(this)) {
                        onClickListener.onClick(OuiTextInputLayout.this);
                    }
                }
            }
        }
    };

    private EditText editText;
    private TextView hintTextView;
    private TextWatcher textWatcher;
    private ImageView startImageView;
    private ImageView endImageView;
    private View.OnClickListener onClickListener;

    private ListAdapter popupListAdapter;
    private ListPopupWindow popupWindow;
    private Object selectedItem;

    public OuiTextInputLayout(final Context context) {
        super(context);
        initialize(context, null);
    }

    public OuiTextInputLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    public OuiTextInputLayout(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initialize(context, attributeSet);
    }

    /**
     * Indices 0 to 3 address R.styleable.OuiTextInputLayout directly and must stay aligned with
     * that array: 0 is an id, 1 the auto-complete flag, 2 the hint and 3 the start drawable.
     */
    private void initialize(final Context context, final AttributeSet attributeSet) {
        String hint = null;
        int nextViewId = 0;
        boolean autoComplete = false;
        int drawableStartId = -1;
        if (null != attributeSet) {
            final TypedArray typedArray = context.obtainStyledAttributes(
                    attributeSet,
                    R.styleable.OuiTextInputLayout,
                    0, 0);

            try {
                nextViewId = typedArray.getResourceId(0, 0);
                autoComplete = typedArray.getBoolean(1, false);
                // -1 means "not set"; the check below relies on this default.
                drawableStartId = typedArray.getResourceId(3, -1);
                hint = typedArray.getString(2);
            } finally {
                typedArray.recycle();
            }
        }

        setOrientation(LinearLayout.HORIZONTAL);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Both layouts must contain the four ids looked up below. Otherwise the fields stay null
        // and later calls fail.
        if (autoComplete) {
            inflater.inflate(R.layout.item_auto_complete_layout, this, true);
        } else {
            inflater.inflate(R.layout.item_edit_text_layout, this, true);
        }

        editText = findViewById(R.id.i_custom_edit_layout_edit_text_editor);
        hintTextView = findViewById(R.id.i_custom_edit_layout_text_view_hint);
        startImageView = findViewById(R.id.i_custom_edit_layout_image_view_start);
        endImageView = findViewById(R.id.i_custom_edit_layout_image_view_end);

        // A non-zero id from index 0 replaces the inner EditText's own id.
        if (nextViewId != 0) {
            editText.setId(nextViewId);
        }

        if (-1 != drawableStartId) {
            setStartIcon(drawableStartId);
        }

        if (!TextUtils.isEmpty(hint)) {
            setHint(hint);
        }

        // make sure this view is "tagged" click and pass clicks from composing views
        setClickable(true);

        editText.setOnFocusChangeListener(this);
        // The super constructor has already read the next-focus ids set on this layout. They are
        // copied to the editor so focus moves on from it.
        editText.setNextFocusDownId(getNextFocusDownId());
        editText.setNextFocusForwardId(getNextFocusForwardId());
        editText.setNextFocusRightId(getNextFocusRightId());

        // This goes through the override below, so onClickListener also holds textOnClickListener.
        setOnClickListener(textOnClickListener);
    }

    /**
     * An external listener replaces textOnClickListener on the layout itself. It is kept so editor
     * clicks in TYPE_NULL mode still reach it.
     */
    @Override
    public void setOnClickListener(@Nullable final View.OnClickListener l) {
        super.setOnClickListener(l);

        onClickListener = l;
    }

    /**
     * Sets the next focused view id.
     *
     * @param resourceId id
     */
    public void setNextFocusId(@IdRes int resourceId) {
        editText.setNextFocusDownId(resourceId);
        editText.setNextFocusForwardId(resourceId);
        editText.setNextFocusRightId(resourceId);
    }

    /**
     * Switches the visibility of the hint when gaining or losing focus.
     *
     * @param hasFocus switch hint artifacts
     */
    private void adjustHintVisibility(final boolean hasFocus) {
        int textLength = editText.length();
        if (textLength == 0) {
            // hide/show the visibility of the hint
            hintTextView.setVisibility(!hasFocus ? View.GONE : View.VISIBLE);

            // move hint to text view when gaining focus; show hint on
            // text edit when loosing focus
            editText.setHint(hasFocus ? null : hintTextView.getText());
        } else {
            // With text present the label stays visible whatever the focus, because the editor's
            // own hint only shows while it is empty.
            hintTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        adjustHintVisibility(hasFocus);

        // showPopupWindow returns at once when no adapter is set, so this only matters in popup
        // mode.
        if (hasFocus) {
            showPopupWindow();
        }
    }

    /**
     * Sets the hint text from resource id.
     *
     * @param resId resource id
     */
    public void setHint(@StringRes final int resId) {
        hintTextView.setText(resId);
        editText.setHint(resId);
    }

    /**
     * Sets the hint text.
     *
     * @param hint string
     */
    public void setHint(final String hint) {
        hintTextView.setText(hint);
        editText.setHint(hint);
    }

    /**
     * Sets keyboard action.
     *
     * @param imeOptions bitfield value
     */
    public void setImeOptions(final int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /**
     * Sets the start drawable.
     *
     * @param resId drawable resource id
     */
    public void setStartIcon(@DrawableRes final int resId) {
        startImageView.setImageResource(resId);
        startImageView.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the end drawable.
     *
     * @param resId drawable resource id
     */
    public void setEndIcon(@DrawableRes final int resId) {
        endImageView.setImageResource(resId);
        endImageView.setVisibility(resId != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the drop down list mode with the specific adapter and end drawable.
     *
     * @param popupListAdapter valid list adapter
     * @param resId            drawable resource id
     */
    public void setPopupMode(@Nullable final ListAdapter popupListAdapter, @DrawableRes final int resId) {

        // The window is bound to the adapter it was built with. A different adapter discards it,
        // and showPopupWindow builds a new one lazily, and a queued show and the pick are dropped
        // with it. The same adapter keeps the open window.
        if (this.popupListAdapter != popupListAdapter) {
            if (null != popupWindow) {
                removeCallbacks(updatePopupSelection);
                popupWindow.dismiss();
                popupWindow = null;
            }
            selectedItem = null;
        }

        this.popupListAdapter = popupListAdapter;

        if (null != popupListAdapter) {
            // TYPE_NULL stops typed input, and editor clicks go to textOnClickListener, which
            // opens the popup. Focusability is not changed here, unlike setEditorInputType.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setOnClickListener(textOnClickListener);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setOnClickListener(null);
        }

        setEndIcon(resId);
    }

    /**
     * Sets the input text.
     *
     * @param text initial text
     */
    public void setText(final CharSequence text) {
        editText.setText(text);
        // Text changes alter the label rule, so hint visibility is re-evaluated for the current
        // focus.
        adjustHintVisibility(isFocused());
    }

    /**
     * @return Text string
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Sets the text area input type.
     *
     * @param inputType list of available values are specified in
     * {@link InputType}.
     */
    public void setEditorInputType(final int inputType) {
        if (InputType.TYPE_NULL == inputType) {
            // setOnClickListener below makes the editor clickable again, so clicks still reach
            // textOnClickListener even though the editor cannot take focus.
            editText.setFocusableInTouchMode(false);
            editText.setFocusable(false);
            editText.setClickable(false);
            editText.setKeyListener(null);
            editText.setOnClickListener(textOnClickListener);

            setFocusableInTouchMode(false);
            setFocusable(false);
        }

        // Removing before adding keeps this layout registered exactly once, however often this is
        // called. The callbacks tolerate a null textWatcher.
        editText.removeTextChangedListener(this);
        editText.setInputType(inputType);
        editText.addTextChangedListener(this);

        // This bit test matches any variation with 0x80 set, for example 0x90 (visible password)
        // and 0xE0 (web password).
        if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
            // Set the default text font if password
            FontHelper.FONT_OPEN_SANS_REGULAR.apply(editText);
        }
    }

    /**
     * Shows the drop down list popup when in popup mode.
     */
    private void showPopupWindow() {
        if (null == popupListAdapter) {
            return;
        }

        // The window and its keyboard hiding happen only once per adapter. Later calls just
        // reschedule the show and selection.
        if (null == popupWindow) {
            KeyboardUtils.hideSoftKeyboard(OuiTextInputLayout.this);

            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setModal(true);
            popupWindow.setAnchorView(editText);
            popupWindow.setAdapter(popupListAdapter);
            popupWindow.setOnItemClickListener(this);
        }

        // Each call queues another run. A run only calls show() when the window is not already
        // showing.
        postDelayed(updatePopupSelection, 300);
    }

    private final Runnable updatePopupSelection = new Runnable() {
        @Override
        public void run() {
            if (!popupWindow.isShowing()) {
                popupWindow.show();
            }

            // The match uses String.equals on getItem. Only String items can be preselected;
            // onItemClick uses toString(), so other item types set the text but are never
            // reselected.
            final String initialText = editText.getText().toString();
            if (!TextUtils.isEmpty(initialText)) {
                int count = popupListAdapter.getCount();
                for (int index = 0; index < count; ++index) {
                    if (initialText.equals(popupListAdapter.getItem(index))) {
                        popupWindow.setSelection(index);
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending run so it cannot show a window anchored to a detached view.
        removeCallbacks(updatePopupSelection);

        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // get the drop down text selection from popup window
        if (null != popupListAdapter && position >= 0 && position < popupListAdapter.getCount()) {
            selectedItem = popupListAdapter.getItem(position);
            setText(selectedItem.toString());
        }

        // dismiss popup window
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    /**
     * Registers a text watcher for the edit view.
     *
     * @param textWatcher instance of text watcher
     */
    public void setTextChangedListener(TextWatcher textWatcher) {
        // A null watcher unregisters this layout from the editor.
        this.textWatcher = textWatcher;

        // avoid registering this layout more than once
        editText.removeTextChangedListener(this);
        if (null != this.textWatcher) {
            editText.addTextChangedListener(this);
        }
    }

    /**
     * Get selected object if the popup window is in use.
     *
     * @param clazz Class to cast into
     * @return the item selected from the popup window, or null if there is none
     * or it is not an instance of the passed class type
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getSelectedItem(Class<T> clazz) {
        // Null until an item has been picked from the popup, which stays selected once the popup
        // is dismissed, or when the item is not of type clazz. isAssignableFrom also accepts
        // subclasses.
        if (null == selectedItem) {
            return null;
        }
        if (!clazz.isAssignableFrom(selectedItem.getClass())) {
            return null;
        }

        return (T) selectedItem;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        if (null != textWatcher) {
            textWatcher.beforeTextChanged(this, charSequence, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (null != textWatcher) {
            textWatcher.onTextChanged(this, charSequence, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (null != textWatcher) {
            textWatcher.afterTextChanged(this, editable);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Any other state value leaves the view unchanged. In popup mode the valid and normal states
     * keep the drop-down arrow, while invalid replaces it with the red X.
     */
    public static void updateState(OuiTextInputLayout textInputLayout, int state) {
        if (STATE_NORMAL == state) {
            if (null == textInputLayout.popupListAdapter) {
                textInputLayout.setEndIcon(0);
            } else {
                textInputLayout.setEndIcon(R.drawable.ic_field_drop_down_arrow_gray);
            }

            textInputLayout.hintTextView.setTextColor(ContextCompat.getColor(textInputLayout.getContext(), R.color.colorPrimary));
        } else if (STATE_INVALID == state) {
            textInputLayout.setEndIcon(R.drawable.ic_field_invalid_x_red);
            textInputLayout.hintTextView.setTextColor(ContextCompat.getColor(textInputLayout.getContext(), R.color.colorRed));
        } else if (STATE_VALID == state) {
            if (null == textInputLayout.popupListAdapter) {
                textInputLayout.setEndIcon(R.drawable.ic_field_valid_check_green);
            } else {
                textInputLayout.setEndIcon(R.drawable.ic_field_drop_down_arrow_gray);
            }

            textInputLayout.hintTextView.setTextColor(ContextCompat.getColor(textInputLayout.getContext(), R.color.colorPrimary));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
