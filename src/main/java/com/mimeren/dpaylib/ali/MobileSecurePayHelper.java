package com.mimeren.dpaylib.ali;

import android.app.Activity;

import com.mimeren.dpaylib.providers.Alipay;

/**
 * Tells whether Alipay's secure-pay app (com.alipay.android.app) is installed.
 */
public class MobileSecurePayHelper {
	/**
	 * Answers as Alipay.isMobile_spExist does for the activity given at construction.
	 */
	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean detectMobile_sp() {
		return Alipay.isMobile_spExist(mActivity);
	}
}
