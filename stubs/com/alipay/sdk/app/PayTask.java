/*
 * Stand-in for the Alipay wallet SDK's PayTask: it hands the order text to the Alipay wallet and
 * blocks until the wallet gives its answer, in the form resultStatus={...};memo={...};result={...}.
 * No wallet can pay here: the answer is "unpaid" (6001, cancelled by the user) unless a test sets
 * another one with setAnswer.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class PayTask {

	private static final String TAG = "PayTask";

	/** The wallet package, which holds the device's Alipay account. */
	private static final String WALLET_PACKAGE = "com.eg.android.AlipayGphone";

	private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static volatile String sAnswer = UNPAID;

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** Tests only: the answer of the next payments; null brings back the unpaid one. */
	public static void setAnswer(String answer) {
		sAnswer = answer == null ? UNPAID : answer;
	}

	/** Pays the order described by orderInfo; returns the wallet's answer. */
	public String pay(String orderInfo) {
		Log.d(TAG, "pay: " + orderInfo);
		// Unlike the SDK, no payment screen shows: the set answer returns at once, wallet or not.
		String answer = sAnswer;
		Log.d(TAG, "answer: " + answer);
		return answer;
	}

	/** Whether an Alipay account exists on the device, that is whether the wallet is installed. */
	public boolean checkAccountIfExist() {
		try {
			mActivity.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
