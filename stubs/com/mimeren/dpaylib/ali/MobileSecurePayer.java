/*
 * Stand-in for the client of Alipay's secure-pay service (the plug-in app com.alipay.android.app):
 * it hands the order text to the service and posts the service's answer, in the form
 * resultStatus={...};memo={...};result={...}, to the caller's handler as message what. Without the
 * service app it pays nothing and returns false.
 * No service can pay here: the answer is "unpaid" (6001, cancelled by the user) unless a test sets
 * another one with setAnswer.
 */
package com.mimeren.dpaylib.ali;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.mimeren.dpaylib.providers.Alipay;

public class MobileSecurePayer {

	private static final String TAG = "MobileSecurePayer";

	private static final String UNPAID = "resultStatus={6001};memo={};result={}";

	private static volatile String sAnswer = UNPAID;

	/** Tests only: the answer of the next payments; null brings back the unpaid one. */
	public static void setAnswer(String answer) {
		sAnswer = answer == null ? UNPAID : answer;
	}

	/**
	 * Pays the order strOrderInfo through the secure-pay service; its answer reaches callback as
	 * message myWhat. Returns false when the service app is missing.
	 */
	public boolean pay(String strOrderInfo, Handler callback, int myWhat, Activity activity) {
		if (!Alipay.isMobile_spExist(activity)) {
			Log.e(TAG, "secure-pay service not installed");
			return false;
		}
		Log.d(TAG, "pay: " + strOrderInfo);
		callback.obtainMessage(myWhat, sAnswer).sendToTarget();
		return true;
	}
}
