/*
 * Starts a payment through the Alipay secure-pay component and shows its outcome inside a
 * ChildBrowser. alipay checks that the component is installed, hands the order string to
 * MobileSecurePayer with mHandler as reply target, and shows a progress dialog. mHandler later
 * receives either an install-check notice, which retries with the stored order, or the pay result.
 * That result is parsed and signature-checked, then shown as a dialog while the browser goes to
 * the Dpay server's result or alipay/fail page.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mimeren.dpaylib.ali.AlixId;
import com.mimeren.dpaylib.ali.BaseHelper;
import com.mimeren.dpaylib.ali.Constant;
import com.mimeren.dpaylib.ali.MobileSecurePayHelper;
import com.mimeren.dpaylib.ali.MobileSecurePayer;
import com.mimeren.dpaylib.ali.ResultChecker;
import com.mimeren.dpaylib.common.ChildBrowser;
import com.mimeren.dpaylib.common.Settings;

import java.net.URLEncoder;
import java.util.List;

public class Alipay {
	private ProgressDialog mProgress;

	private Activity activity;
	private ChildBrowser browser;

	public Alipay(Activity activity, ChildBrowser browser) {
		this.activity = activity;
		this.browser = browser;
	}
		
	/**
	 * 检查partner和seller是否正确
	 * 
	 * @return 满足返回true;否则false
	 */
	private boolean checkInfo() {
		String partner = "PARTNER_ID_PLACEHOLDER";
		String seller = "SELLER_ID_PLACEHOLDER";
		if ((partner != null && partner.length() > 0)
				&& (seller != null && seller.length() > 0))
			return true;
		return false;
	}
	private String lastMsg;
	

	
	/**
	 * 通过支付宝钱包(Mobile Secure Pay)进行支付
	 * @param msg:支付所需要的信息
	 */
	public void alipay(final String msg) {
		// Kept so the RQF_INSTALL_CHECK message can rerun the same payment once the component is
		// installed.
		lastMsg = msg;
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);

		boolean isMobile_spExist = mspHelper.detectMobile_sp();

		if (isMobile_spExist) {
			if (!checkInfo()) {
				toast("must config partner and seller.");
			}

			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(msg, mHandler, AlixId.RQF_PAY, activity);
			// The progress dialog appears only when the payer accepted the request; any earlier
			// one is dismissed first so only one is tracked.
			if (bRet) {
				closeProgress();
				mProgress = BaseHelper.showProgress(activity, null, "正在支付",
						false, true);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.e("dpay", strRet);
				switch (msg.what) {
				case AlixId.RQF_INSTALL_CHECK:
					alipay(lastMsg);
					break;
				case AlixId.RQF_PAY: {
					closeProgress();
					BaseHelper.log("dpay", strRet);
					try {
						// 获取交易状态码，具体状态码含义参见文档
						String tradeStatus = "resultStatus={";
						// Takes the text between "resultStatus={" and "};memo=": for
						// "resultStatus={9000};memo={};result={...}" tradeStatus is "9000" and
						// memo is "". A missing marker makes substring throw, and the catch below
						// then shows the raw string.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						String memo = strRet.substring(strRet.indexOf("memo={") + "memo={".length(), strRet.indexOf("};result"));

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// 验签失败
						if (resultChecker.checkSign() == 1) {
							BaseHelper.showDialog(activity, "提示", "您的订单信息已被非法篡改。", android.R.drawable.ic_dialog_alert);
							break;
						}else if(tradeStatus.equals("9000") && "true".equalsIgnoreCase(resultChecker.getSuccess())){
							BaseHelper.showDialog(activity, "提示", "支付成功。", 0);
							browser.loadUrl(Settings.getDpayServerUrl() + "result");
							break;
						}
						// An empty memo falls back to the message table for the status code, then
						// to a generic text, so the fail URL always carries a non-empty encoded
						// msg.
						if(memo.length() == 0){
							memo = Constant.errMsg.get(tradeStatus);
						}
						if(memo == null || memo.length() == 0){
							memo = "未知错误！";
						}
						BaseHelper.showDialog(activity, "提示", "支付失败。" + memo, 0);
						browser.loadUrl(Settings.getDpayServerUrl() + "alipay/fail?code="+tradeStatus+"&msg=" + URLEncoder.encode(memo,"utf-8"));
						break;

					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(activity, "提示", strRet, 0);
						break;
					}
				}
				default:
					break;
				}
				// Reached after every branch, since each break inside the switch only leaves the
				// switch.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static boolean isMobile_spExist(Context ctx) {
		PackageManager manager = ctx.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			// Compares package names case-insensitively and stops at the first match; an empty
			// package list yields false.
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app"))
				return true;
		}

		return false;
	}

	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show the result to the toast
	 */
	private void toast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
          			Toast.makeText(activity, msg, 2000)
          			.show();
          		}
        });
	}
}
