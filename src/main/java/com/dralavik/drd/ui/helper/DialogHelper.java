/*
 * Builds and shows single-button alert dialogs. The short forms fill in an "OK" label and a
 * cancelable flag, then pass through to the full showPopup.
 */
package com.dralavik.drd.ui.helper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dralavik.drd.R;

public class DialogHelper {

    /**
     * The parameter named onDismissListener is the positive button's click listener, while
     * onDismiss runs whenever the dialog closes. The dialog is returned already shown.
     */
    public static AlertDialog showPopup(Context context, String title, String message, String positiveLabel, DialogInterface.OnClickListener onDismissListener,
                                        DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, onDismissListener)
                .setCancelable(cancelable)
                .setOnDismissListener(onDismiss)
                .show();
    }

    public static void showPopup(Context context, String title, String message) {
        showPopup(context, title, message, "OK", null, null, true);
    }

    /**
     * Not cancelable, so the dialog closes only through its OK button, after which
     * onDismissListener runs.
     */
    public static void showValidateMailDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        showPopup(context, context.getString(R.string.hop_go),
                context.getString(R.string.one_of_your_account_activation_email),
                "OK", null, onDismissListener, false);
    }
}
