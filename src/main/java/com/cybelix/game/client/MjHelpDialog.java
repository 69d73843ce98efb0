package com.cybelix.game.client;

import android.content.Context;
import android.view.View;

import com.cybelix.game.android.hgmjqyj.R;
import com.cybelix.game.android.ui.WebDialog;

/**
 * The help page: help_layout by default, its WebView without a progress view; the back button
 * and the background around the page close it.
 */
public class MjHelpDialog extends WebDialog {

    public MjHelpDialog(Context context, int theme) {
        // View.NO_ID: no progress view. Both help_back and help_bg dismiss the dialog.
        super(context, theme, R.layout.help_layout, R.id.help_webview, View.NO_ID,
                R.id.help_back, R.id.help_bg);
    }
}
