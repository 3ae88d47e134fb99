/*
 * Shows a one-button AlertDialog built from a custom layout whose views are bound with
 * ButterKnife. The nested Builder creates the dialog immediately, and each setter writes straight
 * into the bound views, so every call takes effect at once. Tapping the button first dismisses the
 * dialog and then notifies an optional listener.
 */
package com.dralavik.drd.ui.home.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.utils.Utils;

public class SingleButtonDialog extends AlertDialog {
    @BindView(R.id.textViewDialogTitle)
    TextView textViewDialogTitle;

    @BindView(R.id.textViewDialogMessage)
    TextView textViewDialogMessage;

    @BindView(R.id.textViewDialogInfoText)
    TextView textViewDialogInfoText;

    @BindView(R.id.imageViewDialogImage)
    ImageView imageViewDialogImage;

    @BindView(R.id.btn_dialog_ok)
    Button okButton;

    /**
     * May stay null, in which case the button only dismisses the dialog.
     */
    OnButtonClickListener onButtonClickListener;

    /**
     * The constructor is private so that dialogs are made only through Builder. The layout is
     * inflated and bound here, so the Builder's setters always find non-null views.
     */
    private SingleButtonDialog(@NonNull Context context) {
        super(context);
        initDialogView();
    }

    private void initDialogView() {
        View rootView = View.inflate(getContext(), R.layout.dialog_single_button, null);
        // Binding has to happen before setView and before any Builder setter runs, because the
        // setters dereference the bound fields.
        ButterKnife.bind(this, rootView);
        setView(rootView);
    }

    @OnClick(R.id.btn_dialog_ok)
    void onDialogButtonClicked() {
        // Dismissal happens before the listener runs, so anything the listener opens appears after
        // this dialog has closed.
        dismiss();
        if (onButtonClickListener != null)
            onButtonClickListener.onButtonClicked();
    }


    public static class Builder {
        SingleButtonDialog dialog;

        public Builder(Context context) {
            // The dialog exists as soon as the Builder does, so each setter below changes this one
            // instance.
            dialog = new SingleButtonDialog(context);
        }

        /** Set the Dialog message */
        public Builder setMessage(CharSequence message) {
            dialog.textViewDialogMessage.setText(message);
            return this;
        }

        /** Set the Dialog title from String */
        public Builder setTitle(String title) {
            dialog.textViewDialogTitle.setText(title);
            // Visibility is set only when a title is supplied; without this call the title keeps
            // the visibility defined in the layout.
            dialog.textViewDialogTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setHtmlMessage(String htmlString) {
            // The 0.6 line-spacing multiplier stays on the message view even if setMessage is
            // called again later with plain text.
            dialog.textViewDialogMessage.setLineSpacing(0, 0.6f);
            return setMessage(Utils.fromHtml(htmlString));
        }

        public Builder setInfoText(CharSequence clickableSpan, View.OnClickListener onClickListener) {
            dialog.textViewDialogInfoText.setText(clickableSpan);
            // The listener is attached to the whole TextView, not to individual spans inside the
            // text.
            dialog.textViewDialogInfoText.setOnClickListener(onClickListener);
            dialog.textViewDialogInfoText.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Info text, parsed from an HTML string.
         */
        public Builder setHtmlInfoText(String htmlString, View.OnClickListener onClickListener) {
            return setInfoText(Utils.fromHtml(htmlString), onClickListener);
        }

        public Builder setButtonText(String message) {
            dialog.okButton.setText(message);
            return this;
        }

        public Builder setImage(@DrawableRes int drawableResId) {
            dialog.imageViewDialogImage.setImageResource(drawableResId);
            return this;
        }

        public Builder setButtonBackground(int drawableResId) {
            dialog.okButton.setBackgroundResource(drawableResId);
            return this;
        }

        public Builder setButtonColor(String color) {
            // Color.parseColor throws IllegalArgumentException for an unrecognised string; a value
            // such as "#FF0000" gives a red background.
            dialog.okButton.setBackgroundColor(Color.parseColor(color));
            return this;
        }

        public Builder setClickListener(OnButtonClickListener onButtonClickListener) {
            dialog.onButtonClickListener = onButtonClickListener;
            return this;
        }

        /**
         * Returns the same instance on every call, so later setter calls still change a dialog
         * that has already been built.
         */
        public SingleButtonDialog build() {
            return dialog;
        }

        /**
         * This shortcut returns nothing, so callers that need the dialog afterwards should call
         * build() and then show it themselves.
         */
        public void show() {
            build().show();
        }
    }

    /**
     * The callback runs after the button has dismissed the dialog.
     */
    public interface OnButtonClickListener {
        void onButtonClicked();
    }
}
