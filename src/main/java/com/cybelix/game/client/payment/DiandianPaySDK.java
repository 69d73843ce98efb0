/*
 * Runs a purchase through the Dpay library and reports the result to native code through
 * PaymentNativeExports. onSDKPayment maps a provider to a payment channel held in the static
 * DPAY_CHANNEL. payOrder then either asks the user to pick a method or goes straight to
 * payOrderImpl, which builds an Order from BuyInfo, passes it to Dpay and resets the channel to
 * auto mode. Dpay calls back into this object: onPayFinished forwards the library's state
 * directly, while onPayUIDismissed polls the payment server up to three times on a background
 * thread before reporting. Because the channel is static, it must be set before payOrder runs for
 * each purchase.
 */
package com.cybelix.game.client.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.Order;
import com.mimeren.dpaylib.OrderState;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiandianPaySDK implements Dpay.Callback {

	public static final String DPAY_CREDITCARD = "alipayweb-creditcard";
	public static final String DPAY_CASHCARD = "alipayweb-debitcard";
	public static final String DPAY_ALIPAYWEB = "alipaywebv2";
	public static final String DPAY_ALIPAY = "alipay";
	public static final String DPAY_TENPAY = "tenpay";
	public static final String DPAY_PHCARDPAY = "pay19-mobile";
	public static final String DPAY_GCARDPAY = "pay19-game";
	public static final String DPAY_WECHAT = "wechatpayv3";

	public static final String PAY_aliPay = "支付宝";
	public static final String PAY_wechatPay = "微信支付";
	public static final String PAY_phoneCardPay = "手机充值卡";
	public static final String PAY_otherPay = "其他（财付通，游戏卡等）";

	// 不选择 跳转至自动选择界面
	public static final String DPAY_AUTO_MODE = "auto_dpay_mode";
	// 选择默认信用卡等
	public static final String DEFAULT_CHANNEL = "default_dpay_mode";

	private static final String ACCOUNT_ID = "1";
	private static final String TAG = DiandianPaySDK.class.getSimpleName();

	/**
	 * Maps provider names from PaymentSetting to Dpay channel strings; a name missing from the map
	 * yields null, which setDpayChannel turns into DEFAULT_CHANNEL.
	 */
	private static final Map<String, String> PROVIDER_CHANNEL_MAP = new HashMap<String, String>();

	/**
	 * Holds the labels of the chooser dialog so the click listener can map the tapped index back
	 * to a label.
	 */
	private String[] mProvidersName = null;

	/**
	 * Static, so every instance shares one channel; payOrderImpl resets it to auto mode after
	 * each order it sends.
	 */
	private static String DPAY_CHANNEL = DPAY_AUTO_MODE;
	static {
		PROVIDER_CHANNEL_MAP.put("PayOrder_Diandian", DEFAULT_CHANNEL);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_AliPay", DPAY_ALIPAY);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_TenPay", DPAY_TENPAY);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_PhCard", DPAY_PHCARDPAY);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_GCard", DPAY_GCARDPAY);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_CreditCard", DPAY_CREDITCARD);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_DefPay", DEFAULT_CHANNEL);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_WeChat", DPAY_WECHAT);
		PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_AliPayWeb", DPAY_ALIPAYWEB);
	}

	private Dpay mDpay = null;

	private final Activity mActivity;

	/**
	 * Kept from payOrder so that onPayFinished can include the full "id:sign" string as order_id
	 * in its bundle.
	 */
	private String mOrderId = null;

	public DiandianPaySDK(Activity activity) {
		mActivity = activity;
		// Registers this object as the Dpay callback, so Dpay calls onPayFinished and
		// onPayUIDismissed on this instance.
		mDpay = new Dpay(CommonSettings.getSharedInstance().getDPayDevId(),
				CommonSettings.getSharedInstance().getDPayAppId(), mActivity,
				this);
	}

	public static void onSDKPayment(Activity activity, int provider, BuyInfo buyInfo) {
		final String providerName = PaymentSetting.getSharedInstance()
				.getNameByProvider(provider);
		// The channel is stored statically before the instance is built, because payOrder reads
		// DPAY_CHANNEL rather than any value passed in.
		setDpayChannel(PROVIDER_CHANNEL_MAP.get(providerName));
		final DiandianPaySDK dpaySDK = new DiandianPaySDK(activity);
		dpaySDK.payOrder(buyInfo);
	}

	private Order createOrder(BuyInfo buyInfo) {
		// 订单号格式为 "订单id:签名"
		String[] text = buyInfo.getOrderId().split(":", 2);
		String oid = text[0];
		String sign = (text.length > 1 ? text[1] : "");

		Order o = new Order();
		o.setId(oid);
		o.setSign(sign);
		o.setUid(ACCOUNT_ID);
		o.setGoodsId(buyInfo.getProductId());
		o.setGoodsName(buyInfo.getProductName());
		o.setGoodsCount(buyInfo.getCount());
		o.setNote("");
		// The amount below is price × count × 100, rounded to the nearest fen. For example, 19.99 ×
		// 1 × 100 gives 1999.
		o.setOrderEndUrl("");
		// 金额单位是分
		o.setOriginalMoney((int)Math.round(buyInfo.getProductPrice() * buyInfo.getCount() * 100.0));

		String notify_app_id = CommonSettings.getSharedInstance().getDPayNotifyAppId();

		// An empty Dpay notify app id falls back to the general payment notify app id, which then
		// forms the path segment of the notify URL.
		if(TextUtils.isEmpty(notify_app_id))
			notify_app_id = CommonSettings.getSharedInstance().getPaymentNotifyAppId();

		String url = CommonSettings.getSharedInstance().getPaymentNotifyServer()
						+ "/api/" + notify_app_id + "/diandian/confirmorder.text";
		o.setNotifyUrl(url);

		return o;
	}

	public static void setDpayChannel(String payChannel) {
		// Both null and empty input select DEFAULT_CHANNEL, so an unmapped provider still leads to
		// the multi-channel order in payOrderImpl.
		if (TextUtils.isEmpty(payChannel)) {
			DPAY_CHANNEL = DEFAULT_CHANNEL;
		} else {
			DPAY_CHANNEL = payChannel;
		}
	}

	public static void onShare(Activity activity, String url, String title,
			String description, String image, int type) {
		String appId = CommonSettings.getSharedInstance().getWxAppId();
		Dpay.shareWX(activity, appId, url, title, description, image, type);
	}

	public void payOrder(final BuyInfo buyInfo) {
		mOrderId = buyInfo.getOrderId();
		// Auto mode shows a three-item chooser, and only a tap on an item goes on to payOrderImpl;
		// the cancel button has a null listener, so it just closes the dialog.
		if (DPAY_CHANNEL.equals(DPAY_AUTO_MODE)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("请选择支付方式");
			builder.setIcon(android.R.drawable.ic_dialog_info);

			mProvidersName = new String[] { PAY_aliPay, PAY_phoneCardPay, PAY_otherPay };
			builder.setItems(mProvidersName,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String providerName = mProvidersName[which];
							if (providerName.equals(PAY_aliPay)) {
								// The Alipay choice uses Dpay.CHANNEL_ALIPAY_AUTO rather than
								// DPAY_ALIPAY, and the "other" choice uses DEFAULT_CHANNEL, which
								// makes payOrderImpl offer the full channel list.
								setDpayChannel(Dpay.CHANNEL_ALIPAY_AUTO);
							} else if (providerName.equals(PAY_phoneCardPay)) {
								setDpayChannel(DPAY_PHCARDPAY);
							} else if (providerName.equals(PAY_wechatPay)) {
								setDpayChannel(DPAY_WECHAT);
							} else if (providerName.equals(PAY_otherPay)) {
								setDpayChannel(DEFAULT_CHANNEL);
							}
							payOrderImpl(buyInfo);
						}

					});
			builder.setNegativeButton("取消", null);
			builder.show();
		} else {
			payOrderImpl(buyInfo);
		}
	}

	private void payOrderImpl(BuyInfo buyInfo) {
		try {
			if (!isMobileNetworkAvailable(mActivity)) {
				showToast("游戏未联网，无法购买商品");
			} else {
				Order o = createOrder(buyInfo);
				if (o != null) {
					// Default or auto mode passes six channels to Dpay, and any other value passes
					// exactly that one channel.
					if (DPAY_CHANNEL.equals(DEFAULT_CHANNEL)
							|| DPAY_CHANNEL.equals(DPAY_AUTO_MODE)) {
						// 未指定渠道时提供多种支付方式
						mDpay.order(
								o,
								new String[] { Dpay.CHANNEL_ALIPAY_AUTO,
										DPAY_CASHCARD, DPAY_CREDITCARD,
										DPAY_TENPAY, DPAY_PHCARDPAY, DPAY_GCARDPAY });
					} else {
						mDpay.order(o, new String[]{ DPAY_CHANNEL });
					}
				} else {
					Log.e(TAG, "create order failed!");
				}
				// This reset to auto mode runs after every order attempt that passes the network
				// check, so the next payOrder shows the chooser unless a channel is set again
				// first.
				setDpayChannel(DPAY_AUTO_MODE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building or sending the order is caught here, and the user sees
			// a purchase-failed toast.
			showToast("购买失败");
		}
	}

	@Override
	public void onPayUIDismissed(Order order) {
		String orderId = order.getId();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("sid", orderId);
		// The server query blocks and may sleep, so it runs on a new thread; a failure is reported
		// as an unsuccessful cancelled order.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					boolean orderSuccess = onPayedHandle(params);
					updateUserInfo(orderSuccess, true);
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e(TAG, ex.getMessage());
					updateUserInfo(false, true);
				}
			}
		}).start();
	}

	private boolean onPayedHandle(Map<String, String> params) {
		// At most three queries are made. A network or parse error, or status 2, sleeps 2 s and
		// uses up one attempt, so a payment still pending after three queries returns false.
		int trytime = 3;
		while (trytime-- > 0) {
			OrderState os;
			try {
				os = new OrderState(loadResource("checkorder", params));
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			switch (os.getErrCode()) {
			case 1: // 发货成功
				int status = os.getStatus();
				switch (status) {
				case 1: // 订单充值成功
					String receipt = "付款成功";
					long leftMoney = os.getLeftMoney();
					if (leftMoney != 0) {
						DecimalFormat df1 = new DecimalFormat("0.00");
						double m = leftMoney / 100d;
						receipt += "余额" + df1.format(m) + "元";
					}

					// Only errCode 1 together with status 1 counts as success. Every other errCode
					// or status breaks out of the loop and returns false without retrying.
					return true;
				case 0:
					Log.d(TAG, "order failed: " + os.getFailMsg());
					break;
				case 2:
					// 付款中，稍后重新查询
					Log.d(TAG, "付款中。。。");
					try {
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// This continue applies to the while loop and not to the switch, so it starts
					// the next query attempt.
					continue;
				default:
					Log.d(TAG, "order failed: 错误！未知的支付状态");
					break;
				}
				break;
			default:
				Log.d(TAG, "order failed: " + os.getErrDesc());
			}
			break;
		}
		return false;
	}

	@Override
	public void onPayFinished(final OrderState orderState) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Bundle bu = new Bundle();
				bu.putString("receipt", orderState.getErrDesc());
				bu.putString("fail_msg", orderState.getFailMsg());
				bu.putInt("status", orderState.getStatus());
				bu.putString("order_id", mOrderId);

				// errCode 1 maps to 16777216 (the same value updateUserInfo reports for success),
				// 2 maps to 2, 3 maps to 1, and any other errCode leaves 3.
				int status = 3;
				switch (orderState.getErrCode()) {
				case 1:
					status = 16777216;
					break;
				case 2:
					status = 2;
					break;
				case 3:
					status = 1;
					break;
				}

				PaymentNativeExports.onPayFinishedSafe(
						PaymentSetting.getSharedInstance().getProviderByName("PayOrder_Diandian"), 
						status, bu);
				Log.d(TAG,
						"GL2JNILib.onPay(PayOrderManager.PayOrder_Diandian, orderSuccess: %s);",
						String.valueOf(status));
			}
		}).start();
	}

	private JSONObject loadResource(String action, Map<String, String> param) {
		InputStream in = null;
		AndroidHttpClient c = AndroidHttpClient.newInstance("android");
		try {
			// The action is appended straight to the callback server string, so that setting must
			// end with whatever separator the endpoint path needs.
			String url = CommonSettings.getSharedInstance()
					.getPaymentCallBackServer()
					+ action;
			HttpPost post = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if (param != null) {
				for (Map.Entry<String, String> e : param.entrySet()) {
					params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
			// A client=android field is added to every request after the caller's parameters.
			params.add(new BasicNameValuePair("client", "android"));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse re = c.execute(post);

			in = re.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder result = new StringBuilder("");
			String line;
			// Lines are joined without newlines; this is harmless for JSON, because whitespace
			// between tokens is not needed.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			return new JSONObject(result.toString());
		} catch (IOException e) {
			e.printStackTrace();
			// Wraps checked failures as RuntimeException so that onPayedHandle treats them as a
			// failed attempt and retries.
			throw new RuntimeException(e);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// The stream and the client are closed whether the request succeeded or threw, and
			// errors from closing them are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {

				}
			}
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	private void updateUserInfo(final boolean orderSuccess,
			final boolean orderCancelled) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// From onPayUIDismissed the cancelled flag is true, so a success reports 16777216
				// and a failure reports 2; the value 1 is reported only when a call is not
				// cancelled and did not succeed.
				if (orderCancelled && !orderSuccess) {
					PaymentNativeExports
							.onPayFinishedSafe(
									PaymentSetting.getSharedInstance().getProviderByName("PayOrder_Diandian"), 
									2);
				} else {
					PaymentNativeExports
							.onPayFinishedSafe(
									PaymentSetting.getSharedInstance().getProviderByName("PayOrder_Diandian"), 
									(orderSuccess ? 16777216
											: 1));
				}
				Log.d(TAG,
						"GL2JNILib.onPay(PayOrderManager.PayOrder_Diandian, orderSuccess: %s);",
						String.valueOf(orderSuccess));
			}
		}).start();

	}

	private void showToast(final String msg) {
		// Toasts must be shown on the UI thread, so callers can use this method from any thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * WiFi或移动网络是否可用
	 */
	public static boolean isMobileNetworkAvailable(Context con) {
		ConnectivityManager connMgr = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Returns true if either Wi-Fi or mobile data reports it is available; this checks
		// availability, not an active connection.
		if (wifiNetInfo.isAvailable() || mobNetInfo.isAvailable()) {
			return true;
		}
		return false;
	}
}
