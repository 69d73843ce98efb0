/*
 * Tests the payment path from DiandianPaySDK to the order page. A payment request builds a pay URL
 * on the dpay server and loads it in the WebView with id 6 inside a dialog. The page's return, or
 * a back press that sends a checkorder request to a local server, ends as one onPayFinished
 * result. That result is queued on the Cocos2dx view and logged under PaymentNativeExports. Each
 * test builds a fresh activity and points the dpay server at DPAY first.
 */
package com.cybelix.game.client.payment;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.cybelix.game.android.LocalServer;
import com.cybelix.game.android.app.GameActivityBase;
import com.mimeren.dpaylib.common.Settings;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DiandianPaySDKTest {
    /**
     * The order page base; only the loaded URL is checked, so nothing needs to listen on this
     * port.
     */
    private static final String DPAY = "http://127.0.0.1:18089/dpay/main/";
    private GameActivityBase act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        Settings.setDpayServer(DPAY);
    }

    private static BuyInfo buy(String id) {
        // The id string holds order id and sign split at the colon, e.g. "o1:s1" gives coo_id o1
        // and sign s1; price 6 times count 2 gives original_money 12.00.
        return new BuyInfo(id + ":s1", "g1", "金币", 6, 2);
    }

    private Uri pay(int provider, String id) {
        DiandianPaySDK.onSDKPayment(act, provider, buy(id));
        return page();
    }

    private static Uri page() {
        shadowOf(getMainLooper()).idle();
        // The order page is the latest dialog, and its WebView has the fixed id 6.
        WebView w = ShadowDialog.getLatestDialog().findViewById(6);
        return Uri.parse(shadowOf(w).getLastLoadedUrl());
    }

    /** Waits for the n-th result queued for the game; gives what was logged for it. */
    private static String result(int n) throws InterruptedException {
        Cocos2dxGLSurfaceView v = Cocos2dxGLSurfaceView.getInstance();
        // Polls up to 300 times, 50 ms apart (about 15 s), idling the main looper each time so
        // posted results can queue.
        for (int i = 0; i < 300 && v.getQueuedEvents().size() < n; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(n, v.getQueuedEvents().size());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PaymentNativeExports");
        // Each result also writes exactly one log line, so the n-th log belongs to the n-th
        // result.
        assertEquals(n, logs.size());
        return logs.get(n - 1).msg;
    }

    @Test
    @Config(qualifiers = "de") // a comma is this locale's decimal separator
    public void onSDKPaymentOpensTheOrderPageWhenOnline() {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(TYPE_WIFI), mobile = cm.getNetworkInfo(TYPE_MOBILE);
        for (int t : new int[] { TYPE_WIFI, TYPE_MOBILE }) {
            // With both networks disconnected, the SDK refuses with a toast and opens no dialog.
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, t, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        DiandianPaySDK.onSDKPayment(act, 1, buy("o1"));
        shadowOf(getMainLooper()).idle();
        assertEquals("游戏未联网，无法购买商品", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Restores the saved network infos so the next payment sees the device online.
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, mobile);
        Uri u = pay(1, "o1");
        assertTrue(u.toString().startsWith(DPAY + "pay?"));
        // original_money keeps a dot and two decimals even in this locale.
        String[] want = { "dev_id", "1001", "app_id", "2001", "goods_id", "g1", "goods_name", "金币",
                "goods_count", "2", "original_money", "12.00", "coo_id", "o1", "sign", "s1",
                "notify_url", "http://127.0.0.1:18081/api/3001/diandian/confirmorder.text", "channels",
                "alipayauto,alipayweb-debitcard,alipayweb-creditcard,tenpay,pay19-mobile,pay19-game" };
        for (int i = 0; i < want.length; i += 2) {
            // The key doubles as the failure message, naming the parameter that differs.
            assertEquals(want[i], want[i + 1], u.getQueryParameter(want[i]));
        }
        // A non-integer price of 19.99 with count 1 must come through unrounded.
        DiandianPaySDK.onSDKPayment(act, 1, new BuyInfo("o1:s1", "g1", "金币", 19.99, 1));
        assertEquals("19.99", page().getQueryParameter("original_money"));
    }

    @Test
    public void singleChannelProviderOrdersThatChannelAlone() {
        // Provider 3 orders the tenpay channel alone instead of the full list.
        assertEquals("tenpay", pay(3, "o2").getQueryParameter("channels"));
    }

    @Test
    public void autoModeOrdersThroughThePickedChannel() {
        // Auto mode asks the user for a channel before the page opens.
        DiandianPaySDK.setDpayChannel(DiandianPaySDK.DPAY_AUTO_MODE);
        new DiandianPaySDK(act).payOrder(buy("o3"));
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择支付方式", shadowOf(a).getTitle().toString());
        assertArrayEquals(new String[] { "支付宝", "手机充值卡", "其他（财付通，游戏卡等）" }, shadowOf(a).getItems());
        // Item 1 maps to the pay19-mobile channel.
        shadowOf(a).clickOnItem(1);
        assertEquals("pay19-mobile", page().getQueryParameter("channels"));

        new DiandianPaySDK(act).payOrder(buy("o4"));
        a = ShadowAlertDialog.getLatestAlertDialog();
        a.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(a.isShowing());
        // Cancelling opens no other dialog: the latest is still the dismissed chooser.
        assertSame(a, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageReturnReportsTheResult() throws Exception {
        // Expected status for error_code 1, 2 and 3 in turn.
        int[] want = { 16777216, 2, 1 };
        for (int i = 0; i < 3; i++) {
            pay(1, "o5");
            Dialog d = ShadowDialog.getLatestDialog();
            WebView w = d.findViewById(6);
            assertTrue(shadowOf(w).getWebChromeClient().onJsAlert(w, "", "dpay://android/onPageReturn/"
                    + "{\"error_code\":" + (i + 1) + ",\"error_desc\":\"r\",\"pay_status\":1,\"fail_msg\":\"f\"}", null));
            assertFalse(d.isShowing());
            String m = result(i + 1);
            assertTrue(m, m.startsWith("onPayFinished provider: 1, status: " + want[i] + ", info: "));
            // Only error_code 1 passes the page's pay_status and fail_msg into the info; otherwise
            // status is 0 and fail_msg null. The receipt is error_desc, and order_id is the full
            // id with its sign.
            for (String s : new String[] { "receipt=r", "order_id=o5:s1", "status=" + (i == 0 ? 1 : 0),
                    "fail_msg=" + (i == 0 ? "f" : "null") }) {
                assertTrue(m, m.contains(s));
            }
        }
    }

    private void back(int n, String want) throws Exception {
        pay(1, "o6");
        Dialog d = ShadowDialog.getLatestDialog();
        // A back key-up with tracking set dismisses the page and makes the SDK ask checkorder
        // about the order.
        d.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK,
                0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        assertFalse(d.isShowing());
        assertEquals("onPayFinished provider: 1, status: " + want, result(n));
    }

    @Test
    public void backAsksCheckorderAboutTheOrder() throws Exception {
        String path = "/api/payment/checkorder", ok = "{\"error_code\":1,\"error_desc\":\"\",\"pay_status\":";
        try (LocalServer s = new LocalServer(18082)) {
            s.answer(path, 200, ok + "1}");
            // error_code 1 with pay_status 1 reports 16777216, the same status as a page return
            // with error_code 1.
            back(1, "16777216");
            // The request body names the order by coo_id alone, without the sign part.
            assertEquals("sid=o6&client=android", s.requests.get(0).body());
            s.answer(path, 200, "{\"error_code\":4,\"error_desc\":\"x\"}");
            // error_code 4 reports 2 after a single request.
            back(2, "2");
            assertEquals(2, s.requests.size());
            s.answer(path, 200, ok + "2}");
            back(3, "2");
            // pay_status 2 leads to three requests for that order, the count going from 2 to 5,
            // before 2 is reported.
            assertEquals(5, s.requests.size());
        }
        // With the server closed the check fails and still reports 2.
        back(4, "2");
    }
}
