/*
 * Copies a string to the system clipboard as a plain-text clip under the fixed label "label",
 * replacing the current primary clip.
 */
package com.dralavik.drd.ui.helper;

import android.content.ClipData;
import android.content.Context;

public class ClipboardHelper {
    public static void copyText(Context context, String content) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label",content);
        clipboard.setPrimaryClip(clip);

    }
}
