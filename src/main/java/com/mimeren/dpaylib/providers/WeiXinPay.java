/*
 * Starts a WeChat payment in three steps. pay checks that the installed WeChat supports payment
 * and sends the order message to the Dpay server, and the reply's "msg" object is parsed into a
 * RequestParamsResult. On success, the app id is registered with the WeChat SDK and a PayReq built
 * from the seven fields is sent. A failed version check, parse or registration shows a toast and
 * reports PAYMENT_FAILED through WeiXinPayResult, which holds the callback given to the
 * constructor. The activity, registration flag and app id are static, so the latest instance and
 * reply set them for all.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.ten.DpayHttpCallback;
import com.mimeren.dpaylib.ten.HttpHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPay {

	private static final String TAG = WeiXinPay.class.getSimpleName();
	private static Activity mActivity = null;
	private static boolean isRegistedSuccess = false;
	private static String appid = "";
	private IWXAPI weixinApi = null;
		
	private enum LocalRetCode {
		ERR_OK,
		ERR_HTTP,
		ERR_JSON,
		ERR_OTHER
	}
	
	/**
	 * localRetCode starts as ERR_OTHER and becomes ERR_OK only after all seven strings are read; a
	 * null or empty body, a missing "msg" object or any missing key gives ERR_JSON, and fields
	 * read before the failure stay set.
	 */
	private static class RequestParamsResult {
		private static final String TAG = RequestParamsResult.class.getSimpleName();
		public LocalRetCode localRetCode;
		public String sign, timestamp, packageValue, partnerId, appId, prepayId, noncestr;
		public RequestParamsResult() {
			localRetCode = LocalRetCode.ERR_OTHER;
			sign = timestamp = packageValue = partnerId = appId = prepayId = noncestr = null;
		}
		
		public void parseFrom(String content) {
			if (content != null && content.length() > 0) {
				try {
					JSONObject json = new JSONObject(content);
					
					JSONObject msgJson = json.getJSONObject("msg");
					// sign, timestamp, packageValue, partnerId, appId, prepayId, noncestr
					sign = msgJson.getString("sign");
					timestamp = msgJson.getString("timestamp");
					packageValue = msgJson.getString("package");
					partnerId = msgJson.getString("partnerid");
					appId = msgJson.getString("appid");
					prepayId = msgJson.getString("prepayid");
					noncestr = msgJson.getString("noncestr");
					localRetCode = LocalRetCode.ERR_OK;
				} catch (JSONException e) {
					Log.e(TAG, "wechatpay,data from server lack some params");
					localRetCode = LocalRetCode.ERR_JSON;
				}
			} else {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}
	
	private DpayHttpCallback mDpayHttpCallback = new DpayHttpCallback() {
		@Override
		public void onResponse(final String content) {
			RequestParamsResult result = new RequestParamsResult();
			result.parseFrom(content);
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				// The app id is saved for getWeiXinAppId before registering, so it stays set even
				// if registration fails.
				appid = result.appId;
				initSDK(result.appId);
				if (isRegistedSuccess) {
					sdkPay(result.appId, result.partnerId, result.prepayId, result.packageValue, result.noncestr, result.timestamp, result.sign);
				}
			} else if (result.localRetCode == LocalRetCode.ERR_JSON) {
				Log.e(TAG, "LocalRetCode.ERR_JSON");
				showToast("服务器返回数据错误");
				new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
			} else if (result.localRetCode == LocalRetCode.ERR_HTTP) {
				Log.e(TAG, "LocalRetCode.ERR_HTTP");
				showToast("网络或服务器错误");
				new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
			}
			Log.e(TAG, "Something error!!!");
		}
	};
	
	public WeiXinPay(Activity activity, Dpay.Callback callback) {
		Log.d(TAG, "enter weixin!");
		mActivity = activity;
		WeiXinPayResult.setCallback(callback);
	}
	
	private void showToast(final String message) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public void pay(final String paymsg) {
		// This API object is used only for the version check; the one used to send the request is
		// created in initSDK.
		final IWXAPI api = WXAPIFactory.createWXAPI(mActivity, null);
		// lowest WeChat API level that supports payment
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HttpHelper.DpayHttpGet(paymsg, mActivity, mDpayHttpCallback);
				}
			});
		} else {
			// not install wechat app or wechat version is old
			showToast("未安装微信或者\n您的微信版本太低");
			new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
		}
	}

	public static String getWeiXinAppId() {
		return appid;
	}
	
	private void initSDK(String appId) {
		weixinApi = WXAPIFactory.createWXAPI(mActivity, null);
		Log.e(TAG, "APPID" + appId);
		// A false result from registerApp reports PAYMENT_FAILED here, and the caller then skips
		// sdkPay because isRegistedSuccess stays false.
		isRegistedSuccess = weixinApi.registerApp(appId);
		
		if (!isRegistedSuccess) {
			Log.e(TAG, " registed! failed! ");
			new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
			showToast("微信初始化失败:\n本应用注册微信App失败");
		}
	}
	
	
	private void sdkPay(String appId, String partnerId, String prepayId, String packageValue, String noncestr, String timestamp, String sign) {
		PayReq request = new PayReq();
		
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.packageValue = packageValue;
		request.nonceStr = noncestr;
		request.timeStamp = timestamp;
		request.sign = sign;
		
		Log.e(TAG, "start pay!!!");
		// Sent through the API instance registered in initSDK, which must run first or weixinApi
		// is null.
		weixinApi.sendReq(request);
	}
}
