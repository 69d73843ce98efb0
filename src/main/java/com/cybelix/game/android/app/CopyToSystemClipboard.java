package com.cybelix.game.android.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cybelix.game.android.AppContext;

/**
 * Puts text on the system clipboard (call it on the UI thread).
 */
public class CopyToSystemClipboard {

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContext.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
