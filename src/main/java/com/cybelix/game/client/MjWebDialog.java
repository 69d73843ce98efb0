package com.cybelix.game.client;

import android.content.Context;

import com.cybelix.game.android.ui.WebDialog;

/**
 * The game's board dialog: a WebDialog (board_layout by default) in the theme the game gives.
 */
public class MjWebDialog extends WebDialog {

    public MjWebDialog(Context context, int theme) {
        // Uses WebDialog's defaults: board_layout, board_webview, my_progress and board_close.
        super(context, theme);
    }
}
