package com.mimeren.dpaylib.providers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.cybelix.game.android.LocalServer;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.hgmjqyj.wxapi.WXPayEntryActivity;
import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.DiandianPaySDK;
import com.cybelix.game.client.payment.PaymentNativeExports;
import com.mimeren.dpaylib.ali.MobileSecurePayer;
import com.mimeren.dpaylib.common.Settings;
import com.tenpay.android.service.TenpayServiceHelper;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentRoutesTest {
	/**
	 * A server answer whose msg object holds a WeChat prepaid order; the tests find its prepayid
	 * pp9 in the extras of the intent sent to WeChat.
	 */
	private static final String PREPAY = "{\"msg\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp9\","
			+ "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}";
	private LocalServer server;
	private Activity act;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(0);
		// Set before the activity is built, so each payment request in a test goes to that test's
		// own server.
		Settings.setDpayServer(server.url("/dpay/main/"));
		act = Robolectric.buildActivity(GameActivityBase.class).setup().get();
	}

	@After
	public void tearDown() {
		server.close();
		PayTask.setAnswer(null);
		MobileSecurePayer.setAnswer(null);
		TenpayServiceHelper.setAnswer(null);
	}

	@Test
	public void aliWalletPaysWithServerMsg() throws Exception {
		server.answer("/dpay/main/pay", 200, "{\"msg\":\"order-1\"}");
		// Provider 2: the server's msg order-1 goes to PayTask.pay, and PayTask's default 6001
		// answer reaches the game as status 2.
		pay(2);
		await(() -> log("PayTask", "pay: order-1"));
		game(2);
		assertTrue(server.requests.get(0).uri.startsWith("/dpay/main/pay?"));
		PayTask.setAnswer("resultStatus={9000};memo={};result={success=\"true\"}");
		pay(2);
		assertTrue(game(16777216).contains("status=1"));
	}

	@Test
	public void aliWebOpensBrowserWithWallet() {
		// With the wallet installed, provider 9 opens the pay URL on the Dpay server in the
		// browser instead.
		install("com.eg.android.AlipayGphone", 1);
		pay(9);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().startsWith(server.url("/dpay/main/pay?")));
	}

	@Test
	public void weChat() throws Exception {
		pay(8);
		assertEquals("未安装微信或者\n您的微信版本太低", ShadowToast.getTextOfLatestToast());
		// The game hears of the failure only after 600 ms: nothing at 599 ms, status 1 one
		// millisecond later.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(599));
		assertNull(log("PaymentNativeExports", ""));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		game(1);

		// getWXAppSupportAPI returns this version code.
		install("com.tencent.mm", 570425345);
		server.answer("/dpay/main/pay", 200, PREPAY);
		for (int n = 0; n < 2; n++) { // each payment registers its own handle with the app id
			pay(8);
			Intent i = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertEquals("com.tencent.mm", i.getPackage());
			assertTrue(i.getExtras().toString().contains("pp9"));
		}

		ShadowLog.reset();
		// An answer without msg gives a toast, then status 1 after the same 600 ms.
		server.answer("/dpay/main/pay", 200, "{\"code\":1}");
		pay(8);
		await(() -> "服务器返回数据错误".equals(ShadowToast.getTextOfLatestToast()) ? 1 : null);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		game(1);

		ShadowLog.reset(); // WeChat gone before the answer: registering fails, and nothing is sent
		server.answer("/dpay/main/pay", 200, PREPAY);
		pay(8);
		// Removed while the request is in flight, so registering with the app id fails when the
		// answer comes.
		shadowOf(act.getPackageManager()).removePackage("com.tencent.mm");
		await(() -> log("WeiXinPay", " registed! failed!"));
		assertNull(log("WeiXinPay", "start pay"));
	}

	/** WeChat's answer to the pay request, sent to WXPayEntryActivity as the WeChat app does. */
	@Test
	public void weChatAnswerReachesTheGame() throws Exception {
		install("com.tencent.mm", 570425345);
		server.answer("/dpay/main/pay", 200, PREPAY);
		pay(8);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// errCode 0 stands for a paid order; the entry activity finishes at once, and the game
		// gets status 16777216 and a PaymentNativeExports event queued for the GL thread.
		ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer(0)).setup();
		assertTrue(entry.get().isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		game(16777216);
		ShadowLooper.idleMainLooper();
		List<Runnable> queued = Cocos2dxGLSurfaceView.getInstance().getQueuedEvents();
		assertTrue(queued.get(queued.size() - 1).getClass().getName().startsWith(PaymentNativeExports.class.getName()));
		// A second answer reaches the same activity through newIntent; errCode -2 gives status 2.
		entry.newIntent(answer(-2));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		game(2);
	}

	/**
	 * WXAPIFactory's handleIntent hands on only intents holding errCode, so both extras are set.
	 */
	private Intent answer(int errCode) {
		return new Intent(act, WXPayEntryActivity.class).putExtra("errCode", errCode).putExtra("errStr", "");
	}

	@Test
	public void alipayPluginFromPage() throws Exception {
		WebView w = page();
		Dialog d = ShadowDialog.getLatestDialog();
		// Without the plug-in app the alipay request opens no new dialog.
		alert(w, "alipay/o1");
		ShadowLooper.idleMainLooper();
		assertSame(d, ShadowDialog.getLatestDialog());

		install("com.alipay.android.app", 1);
		alert(w, "alipay/o1");
		ShadowLooper.idleMainLooper();
		// With the plug-in installed, the default 6001 answer shows the cancel text and loads the
		// fail URL with code 6001 and the URL-encoded message.
		assertEquals("支付失败。用户取消支付！", alertText());
		assertEquals(server.url("/dpay/main/alipay/fail?code=6001&msg=") + URLEncoder.encode("用户取消支付！", "utf-8"),
				shadowOf(w).getLastLoadedUrl());

		// A success answer whose sign AAAA does not check out is reported as a tampered order.
		MobileSecurePayer.setAnswer("resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}");
		alert(w, "alipay/o1");
		ShadowLooper.idleMainLooper();
		assertEquals("您的订单信息已被非法篡改。", alertText());
	}

	@Test
	public void tenpayFromPage() throws Exception {
		// /gate returns a 32-character token; /short's token 1 and /bad's broken XML both end on
		// token_get_failed.
		String tok = "0123456789abcdef0123456789abcdef", fail = server.url("/dpay/main/tenpay/fail?result=");
		server.answer("/gate", 200, "<?xml version=\"1.0\"?><r><token_id>" + tok + "</token_id></r>")
				.answer("/short", 200, "<r><token_id>1</token_id></r>").answer("/bad", 200, "<r>");
		WebView w = page();
		tenpay(w, "/gate", "https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id=" + tok);
		tenpay(w, "/short", fail + "token_get_failed");
		tenpay(w, "/bad", fail + "token_get_failed");

		install("com.tenpay.android.service", 1);
		// With the Tenpay app installed, its default answer 66200003 becomes the fail result;
		// statusCode 0 loads the result page.
		tenpay(w, "/gate", fail + "66200003");
		TenpayServiceHelper.setAnswer("{\"statusCode\":0,\"info\":\"\",\"result\":\"\"}");
		tenpay(w, "/gate", server.url("/dpay/main/result"));
	}

	private void pay(int provider) {
		// One fixed order for all tests; the provider number alone picks the route.
		DiandianPaySDK.onSDKPayment(act, provider, new BuyInfo("o1:s1", "p1", "金币", 6.0, 1));
	}

	private void install(String pkg, int version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = version;
		shadowOf(act.getPackageManager()).installPackage(p);
	}

	private WebView page() {
		pay(1);
		ShadowLooper.idleMainLooper();
		// The Dpay page dialog holds the WebView as view id 6.
		return (WebView) ShadowDialog.getLatestDialog().findViewById(6);
	}

	private static void alert(WebView w, String m) {
		shadowOf(w).getWebChromeClient().onJsAlert(w, "", "dpay://android/" + m, new JsResult(r -> { }));
	}

	private void tenpay(WebView w, String path, String expected) throws Exception {
		// Resetting to about:blank lets await tell the new load from the one before.
		w.loadUrl("about:blank");
		alert(w, "tenpay/" + server.url(path));
		assertEquals(expected, await(() -> {
			String u = shadowOf(w).getLastLoadedUrl();
			return u.equals("about:blank") ? null : u;
		}));
	}

	private static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String log(String tag, String prefix) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) {
			// Returns the first matching message, or null, which await reads as not yet.
			if (l.msg.startsWith(prefix)) {
				return l.msg;
			}
		}
		return null;
	}

	/** What reached the game from Dpay (provider PayOrder_Diandian) with that status. */
	private static String game(int status) throws Exception {
		// The trailing comma keeps status 1 from matching a line with status 16777216.
		return await(() -> log("PaymentNativeExports", "onPayFinished provider: 1, status: " + status + ","));
	}

	/** Runs the main looper until c answers non-null, for at most 5 s. */
	private static <T> T await(Callable<T> c) throws Exception {
		// 500 rounds of 10 ms sleep give the 5 s limit.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			T t = c.call();
			if (t != null) {
				return t;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
