/*
 * Tests the exports that open web pages in dialogs. Each export is called on the game side and
 * posts to the main looper. It must then show a dialog with the expected theme whose WebView
 * loaded the URL. The tests also check closing by button, the destroy exports, when a dialog is
 * reused or recreated, and placement by screen fractions. With no active network, a toast must
 * show instead of a dialog.
 */
package com.cybelix.game.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cybelix.game.android.app.ClientBaseJavaExports;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.hgmjqyj.R;
import com.cybelix.game.client.MjFuncJavaExports;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

    /**
     * A loopback URL; U + 2 gives a second, distinct URL for the overloads that take a layout
     * name.
     */
    private static final String U = "http://127.0.0.1/page";
    private GameActivityBase activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivityBase.class).setup().get();
    }

    /** Runs the export, then checks that a dialog of that theme shows the page in webViewId. */
    private static Dialog open(Runnable export, int theme, int webViewId, String url) {
        export.run();
        // The exports post their work, so the looper must run before the latest dialog exists.
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog's context is a theme wrapper, so its theme res id shows which style the
        // export chose.
        assertEquals(theme, ((ContextThemeWrapper) d.getContext()).getThemeResId());
        assertEquals(url, shadowOf((WebView) d.findViewById(webViewId)).getLastLoadedUrl());
        return d;
    }

    private void assertOffline(Runnable export, String toast) {
        // A null active network makes the export treat the device as offline; it stays so for the
        // rest of the test, so callers do this last.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        int shown = ShadowDialog.getShownDialogs().size();
        export.run();
        ShadowLooper.idleMainLooper();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Comparing counts shows that no new dialog was shown along with the toast.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void webviewBroad() {
        int t = R.style.Transparent_Dialog;
        Dialog d = open(() -> ClientBaseJavaExports.showWebviewBroad(U), t, R.id.board_webview, U);
        // The close view dismisses the dialog at once, with no looper idle.
        d.findViewById(R.id.board_close).performClick();
        assertFalse(d.isShowing());
        open(() -> ClientBaseJavaExports.showWebviewBroad(U + 2, "board_layout"), t,
                R.id.board_webview, U + 2);
        // This export toasts its own offline message, different from the MjFunc one below.
        assertOffline(() -> ClientBaseJavaExports.showWebviewBroad(U), "抱歉，当前无网络连接");
    }

    @Test
    public void announcementShowDestroyShow() {
        Runnable show = () -> ClientBaseJavaExports.showAnnouncementWebView(U, null);
        Dialog d = open(show, R.style.Transparent_Dialog, R.id.board_webview, U);
        // Destroy is posted too, so the looper runs before the dialog is checked.
        ClientBaseJavaExports.destroyAnnouncementWebView();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        // After destroy, showing again builds a new dialog rather than reusing the old one; the
        // final destroy leaves none open.
        assertNotSame(d, open(show, R.style.Transparent_Dialog, R.id.board_webview, U));
        ClientBaseJavaExports.destroyAnnouncementWebView();
    }

    @Test
    public void commonWebviewPlacedSizedReusedRemoved() {
        int t = R.style.Transparent_Dialog;
        // The fractions are x, y, width and height of the display: here 0.1, 0.2, 0.5 and 0.4.
        Dialog d = open(() -> ClientBaseJavaExports.showCommonWebviewBroad(U, 0.1f, 0.2f, 0.5f, 0.4f),
                t, R.id.board_webview, U);
        Dialog again = open(() -> ClientBaseJavaExports.showCommonWebviewBroad(U + 2, 0.25f, 0.5f,
                0.5f, 0.25f), t, R.id.board_webview, U + 2);
        // A second show while one is open reuses that dialog, loading the new URL and moving it.
        assertSame(d, again);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // With 0.25, 0.5, 0.5, 0.25 on a W by H display: x = W/4, y = H/2, width = W/2, height =
        // H/4.
        assertArrayEquals(new int[] { dm.widthPixels / 4, dm.heightPixels / 2, dm.widthPixels / 2,
                dm.heightPixels / 4 }, new int[] { lp.x, lp.y, lp.width, lp.height });
        ClientBaseJavaExports.destroyCommonWebviewBroad();
        // Unlike the announcement, this destroy takes effect with no looper idle.
        assertFalse(d.isShowing());
        assertNotSame(d, open(() -> ClientBaseJavaExports.showCommonWebviewBroad(U, 0, 0, 1, 1), t,
                R.id.board_webview, U));
        ClientBaseJavaExports.destroyCommonWebviewBroad();
    }

    @Test
    public void mjFuncBroadAndHelp() {
        int t = R.style.Transparent_Dialog, b = R.id.board_webview, h = R.id.help_webview;
        // The MjFunc board uses MyDialogStyle, not the Transparent_Dialog style of the ClientBase
        // board.
        open(() -> MjFuncJavaExports.showWebviewBroad(U), R.style.MyDialogStyle, b, U);
        open(() -> MjFuncJavaExports.showWebviewBroad(U + 2, "board_layout"), R.style.MyDialogStyle,
                b, U + 2);
        Dialog d = open(() -> MjFuncJavaExports.showWebviewHelp(U), t, h, U);
        // The help dialog closes through its back view.
        d.findViewById(R.id.help_back).performClick();
        assertFalse(d.isShowing());
        open(() -> MjFuncJavaExports.showWebviewHelp(U + 2, "help_layout"), t, h, U + 2);
        assertOffline(() -> MjFuncJavaExports.showWebviewBroad(U), "网络连接失败，请重试");
        assertOffline(() -> MjFuncJavaExports.showWebviewHelp(U), "网络连接失败，请重试");
    }
}
