package com.cybelix.game.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cybelix.game.android.hgmjqyj.R;

/**
 * A dialog that shows a web page: the layout's WebView loads the requested URL, its progress view
 * shows while a page loads, and its close views dismiss the dialog.
 */
public class WebDialog extends Dialog {

    private final int mDefaultLayout;
    private final int mWebViewId;
    private final int mProgressId;
    private final int[] mCloseIds;
    private String mRequestUrl;
    private String mLayoutFile;
    private WebView mWebView;

    public WebDialog(Context context, int theme) {
        this(context, theme, R.layout.board_layout, R.id.board_webview, R.id.my_progress,
                R.id.board_close);
    }

    /**
     * For dialogs with another default layout; progressId may be View.NO_ID for none.
     */
    protected WebDialog(Context context, int theme, int defaultLayout, int webViewId,
            int progressId, int... closeIds) {
        super(context, theme);
        mDefaultLayout = defaultLayout;
        mWebViewId = webViewId;
        mProgressId = progressId;
        mCloseIds = closeIds;
    }

    public void setRequestUrl(String url) {
        mRequestUrl = url;
    }

    /** The name of the layout to show; null takes the default one. */
    public void setLayoutFile(String layoutFile) {
        mLayoutFile = layoutFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // getIdentifier returns 0 for an unknown name, so a bad name falls back to the default
        // layout.
        int layout = mLayoutFile == null ? 0 : context.getResources().getIdentifier(
                mLayoutFile, "layout", context.getPackageName());
        setContentView(layout != 0 ? layout : mDefaultLayout);
        // The window fills the screen; subclasses may resize it after show().
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // findViewById(View.NO_ID) returns null, hence the null checks below.
        final View progress = findViewById(mProgressId);
        // The layout must contain mWebViewId, or the next line throws.
        mWebView = (WebView) findViewById(mWebViewId);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps links inside this WebView and drives the progress view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
        // Every close id must exist in the layout, or findViewById returns null and this throws.
        for (int id : mCloseIds) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Shows the dialog and loads the requested URL into its WebView. */
    @Override
    public void show() {
        // super.show() first: onCreate, run on the first show, creates mWebView. Each show reloads
        // the URL.
        super.show();
        mWebView.loadUrl(mRequestUrl);
    }
}
