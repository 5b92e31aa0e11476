/*
 * Reads and writes plain text on the system clipboard through ClipboardManager.
 */
package com.elnevan.patient.api;

import android.content.ClipboardManager;
import android.content.Context;

public class TextFunction {
    public static void copyText(Context context, String copy_content) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(copy_content);
    }

    /**
     * 粘贴板内容
     *
     * @param context
     * @param paste_text
     */
    public static String pasteText(Context context, String paste_text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the clipboard text trimmed of surrounding whitespace, or an empty string when
        // the clipboard holds no text.
        CharSequence text = clipboard.getText();
        return text == null ? "" : text.toString().trim();
    }
}
