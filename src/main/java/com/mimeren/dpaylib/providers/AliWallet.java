/*
 * Runs an Alipay app payment in two stages: pay sends the order message to the Dpay server over
 * HTTP, and the JSON reply's "msg" field goes to the Alipay SDK's PayTask on a worker thread. The
 * SDK's raw result string then comes back through mHandler, which turns its status into an
 * error_code/pay_status pair, wraps them in an OrderState and reports it through the Dpay
 * callback. The activity and callback are static, so building another AliWallet replaces them for
 * every instance.
 */
package com.mimeren.dpaylib.providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.OrderState;
import com.mimeren.dpaylib.ten.DpayHttpCallback;
import com.mimeren.dpaylib.ten.HttpHelper;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AliWallet {
	private static final String TAG = AliWallet.class.getSimpleName();
	
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	public static Activity mActivity = null;
	private static Dpay.Callback mCallback = null;
	
    /**
     * Receives the Dpay server's reply to the GET issued in pay and passes it unparsed to
     * handleMsgFromServer.
     */
    private DpayHttpCallback mDpayHttpCallback = new DpayHttpCallback(){

		@Override
		public void onResponse(String content) {
			handleMsgFromServer(content);
		}};
	
	public AliWallet (Activity activity, Dpay.Callback callback) {
		mActivity = activity;
		mCallback = callback;
	}
	
	public void pay(String paymsg) {
		HttpHelper.DpayHttpGet(paymsg, mActivity, mDpayHttpCallback);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				Log.e(TAG, "resultInfo:" + resultInfo);
				Log.e(TAG, "resultStatus:" + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				int finalStatus = 0;
				int error_code = 3;
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					finalStatus = 1;
					error_code = 1;
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
						finalStatus = 2;
					}else if (TextUtils.equals(resultStatus, "6001")) {
						// 用户取消支付，不提示
						error_code = 2;
					} else {
						// 其他值就可以判断为支付失败，包括系统返回的错误
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				if (mCallback != null) {
					OrderState os = null;
					// If building the JSON or the OrderState throws, os stays null and the
					// callback still runs with null.
					try {
						JSONObject obj = new JSONObject();
						obj.put("error_code", error_code);
						obj.put("pay_status", finalStatus);
						obj.put("error_desc", resultStatus);
						obj.put("fail_msg", resultInfo);
						os = new OrderState(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					mCallback.onPayFinished(os);
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * check whether the device has authentication alipay account.
	 * 
	 */
	public void check() {
		// PayTask calls block, so the account query runs on a new thread and its boolean result is
		// posted to mHandler under SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(mActivity);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * 处理DpayServer返回的消息。取出其中的msg字段，调用payByAliWallet进行支付
	 * 
	 * @param content
	 */
	private void handleMsgFromServer(String content) {
		// A reply that is not JSON, or has no string "msg" field, is only logged; no payment
		// starts and the callback is not invoked.
		JSONObject object = null;
		try {
			object = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"The res from DpayServer is not json string");
			return;
		}

		try {
			String msg = object.getString("msg");
			payByAliWallet(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "The res from DpayServer has not the msg field!");
		}
	}

	/**
	 * 通过支付宝钱包(Mobile Secure Pay)进行支付
	 * @param msg:支付所需要的信息
	 */
	private void payByAliWallet(final String msg) {
		// alipay.pay blocks until the Alipay flow returns, so it runs on its own thread; the
		// result string reaches mHandler as SDK_PAY_FLAG, where PayResult parses it.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(msg);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
