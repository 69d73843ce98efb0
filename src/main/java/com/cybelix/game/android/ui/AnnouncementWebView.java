package com.cybelix.game.android.ui;

import android.content.Context;

import com.cybelix.game.android.hgmjqyj.R;

/**
 * The announcement page over the game: one at a time, shown until the player closes it or the
 * game destroys it.
 */
public class AnnouncementWebView {

    /**
     * The shared instance holds at most one dialog.
     */
    private static AnnouncementWebView sInstance;

    private Context mContext;
    private String mRequestUrl;
    private String mLayoutFile;
    private WebDialog mDialog;

    public static AnnouncementWebView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnnouncementWebView();
        }
        // The context is replaced on every call, so the next showAnnouncement() uses the latest
        // one.
        sInstance.mContext = context;
        return sInstance;
    }

    public void setRequestUrl(String url) {
        mRequestUrl = url;
    }

    public void setLayoutFile(String layoutFile) {
        mLayoutFile = layoutFile;
    }

    /** Shows the announcement page, in place of one still shown. */
    public void showAnnouncement() {
        // The old dialog is dismissed first, so only one page is ever shown.
        destroyAnnouncement();
        // A new dialog each time reads the URL and layout as they are now.
        mDialog = new WebDialog(mContext, R.style.Transparent_Dialog);
        mDialog.setRequestUrl(mRequestUrl);
        mDialog.setLayoutFile(mLayoutFile);
        mDialog.show();
    }

    /** Removes the announcement page; may be called from any thread. */
    public void destroyAnnouncement() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
