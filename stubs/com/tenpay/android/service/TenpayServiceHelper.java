/*
 * Stand-in for the Tenpay SDK's TenpayServiceHelper: it tells whether the Tenpay app is installed
 * and pays an order (token_id, bargainor_id) through it, posting the app's JSON answer
 * {"statusCode", "info", "result"} (statusCode "0" = paid) to the caller's handler.
 * No Tenpay app can pay here: the answer is "unpaid" (cancelled by the user) unless a test sets
 * another one with setAnswer.
 */
package com.tenpay.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class TenpayServiceHelper {

	private static final String TAG = "TenpayServiceHelper";

	/** The package of the Tenpay app. */
	private static final String SERVICE_PACKAGE = "com.tenpay.android.service";

	private static final String UNPAID = "{\"statusCode\":\"66200003\",\"info\":\"用户取消支付\",\"result\":\"\"}";

	private static volatile String sAnswer = UNPAID;

	private final Context mContext;
	private boolean mLogEnabled = false;

	public TenpayServiceHelper(Context context) {
		mContext = context;
	}

	/** Tests only: the JSON answer of the next payments; null brings back the unpaid one. */
	public static void setAnswer(String answer) {
		sAnswer = answer == null ? UNPAID : answer;
	}

	public void setLogEnabled(boolean enabled) {
		mLogEnabled = enabled;
	}

	/** Whether the Tenpay app is installed; the stand-in does not compare the service version. */
	public boolean isTenpayServiceInstalled(int version) {
		try {
			mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			log("Tenpay service not installed");
			return false;
		}
	}

	/** Pays the order in payInfo; the JSON answer reaches handler as message what. */
	public void pay(HashMap<String, String> payInfo, Handler handler, int what) {
		log("pay: " + new JSONObject(payInfo));
		String answer = sAnswer;
		log("answer: " + answer);
		handler.obtainMessage(what, answer).sendToTarget();
	}

	private void log(String message) {
		if (mLogEnabled) {
			Log.d(TAG, message);
		}
	}
}
