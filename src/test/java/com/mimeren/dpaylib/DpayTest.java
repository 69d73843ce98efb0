/*
 * Tests Dpay directly: checkOrder posts a signed orderstate request and accepts the reply only if
 * the reply's own sign matches. performOrder reopens the order page, and the configured channel
 * list, which contains 24, goes with needUpmPay being set. Signs are lowercase hex MD5 of the
 * params sorted by key and joined with &, with the app key added at the end.
 */
package com.mimeren.dpaylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.cybelix.game.android.LocalServer;
import com.cybelix.game.android.app.GameActivityBase;
import com.mimeren.dpaylib.common.Settings;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DpayTest {
	private Dpay dpay;

	@Before
	public void setUp() {
		// The flag is static, so it is reset before each test; the channels test expects it to be
		// set again.
		Dpay.needUpmPay = false;
		dpay = new Dpay("1001", "2001", Robolectric.buildActivity(GameActivityBase.class).setup().get(), null);
	}

	private static String md5(String s) throws Exception {
		// BigInteger with signum 1 reads the digest as unsigned, and %032x pads leading zeros to
		// 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void checkOrderAcceptsOnlyASignedReply() throws Exception {
		// Without an app key, checkOrder is expected to throw before any request.
		assertThrows(NullPointerException.class, () -> dpay.checkOrder("o1"));
		dpay.setAppKey("k");
		try (LocalServer s = new LocalServer(0)) {
			Settings.setDpayServer(s.url("/dpay/main/"));
			String money = "&left_money=0.29&order_money=19.99&original_money=19.99";
			// Money arrives in decimal units and is stored in hundredths: 19.99 becomes 1999 and
			// 0.29 becomes 29.
			String reply = "{\"error_code\":1,\"error_desc\":\"ok\",\"coo_id\":\"o 1\",\"pay_status\":1,"
					+ "\"original_money\":19.99,\"left_money\":0.29,\"order_money\":19.99,\"sign\":\"";
			// The reply sign covers coo_id, left_money, order_money, original_money and pay_status
			// in key order, with values form-encoded ("o 1" as "o+1") and the app key appended
			// with no separator.
			s.answer("/dpay/main/orderstate", 200, reply + md5("coo_id=o+1" + money + "&pay_status=1k") + "\"}");
			OrderState os = dpay.checkOrder("o1");
			assertEquals(1, os.getStatus());
			assertEquals("o 1", os.getOrder().getId());
			assertEquals(1999, os.getOrder().getOriginalMoney());
			assertEquals(29, os.getLeftMoney());
			assertEquals(1999, os.getOrderMoney());
			assertEquals("/dpay/main/orderstate", s.requests.get(0).uri);
			List<String> sent = Arrays.asList(s.requests.get(0).body().split("&"));
			// The request sign uses act, app_id and coo_id in sorted order, then "&app_key=k";
			// version and client are sent but not signed.
			assertTrue(sent.toString(), sent.containsAll(Arrays.asList("app_id=2001", "act=1", "coo_id=o1",
					"version=v1.0", "client=android", "sign=" + md5("act=1&app_id=2001&coo_id=o1&app_key=k"))));

			// The reply still says pay_status 1 but is signed for 2, so the sign check fails and
			// checkOrder throws IOException.
			s.answer("/dpay/main/orderstate", 200, reply + md5("coo_id=o+1" + money + "&pay_status=2k") + "\"}");
			assertThrows(IOException.class, () -> dpay.checkOrder("o1"));
		}
	}

	@Test
	public void performOrderReopensTheLastPageOnce() {
		Settings.setDpayServer("http://127.0.0.1:18089/dpay/main/");
		// The order call followed by two performOrder calls leaves exactly two dialogs shown
		// between them.
		dpay.order(new Order("o2", "1", "g1", "金币", 1, 600, "", "", "", "s"), new String[] { "tenpay" });
		dpay.performOrder();
		dpay.performOrder();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(2, shown.size());
		// Both dialogs show the same pay URL, built from the dev id given to the Dpay.
		assertEquals(url(shown.get(0)), url(shown.get(1)));
		assertTrue(url(shown.get(1)).startsWith("http://127.0.0.1:18089/dpay/main/pay?dev_id=1001"));
	}

	private static String url(Dialog d) {
		return shadowOf((WebView) d.findViewById(6)).getLastLoadedUrl();
	}

	@Test
	public void channelsFromPropertiesSetNeedUpmPay() {
		assertTrue(ConfigUtils.getSharedInstance(dpay.getActivity()).getDpayChannels().contains("24"));
		assertTrue(Dpay.needUpmPay);
	}
}
