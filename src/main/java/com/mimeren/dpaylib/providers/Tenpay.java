/*
 * Runs a Tenpay payment for a ChildBrowser page. pay moves to the UI thread, and _pay URL-decodes
 * the order URL, records its bargainor_id and starts GetOrderTokenTask, which fetches the URL in
 * the background and reads token_id from the XML reply. With a usable token, the payment goes
 * either to the installed Tenpay service, whose result arrives in mHandler as MSG_PAY_RESULT, or
 * to the Tenpay WAP gate in the browser. Token failures and service results end with the browser
 * loading the Dpay server's result page or a tenpay/fail page.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.common.ChildBrowser;
import com.mimeren.dpaylib.common.Settings;
import com.mimeren.dpaylib.ten.HttpUtil;
import com.mimeren.dpaylib.ten.XmlUtil;
import com.tenpay.android.service.TenpayServiceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tenpay {

    static final int MSG_PAY_RESULT = 100;
    
    private String mTokenId;
    private String mBargainorId = null;
    
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PAY_RESULT:
                // The service reply is JSON; if it does not parse or lacks a field, statusCode
                // stays null and the fail page is loaded with result=null.
                String strRet = (String) msg.obj;
                String statusCode = null;
                String info = null;
                String result = null;
                try {
					JSONObject jo = new JSONObject(strRet);
					if(jo != null){
						statusCode = jo.getString("statusCode");
						info = jo.getString("info");
						result = jo.getString("result");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
                String ret = "statusCode = " + statusCode
                        + ", info = " + info + ", result = " + result;
                Log.d(Dpay.TAG, "result: " + ret);
                final String code = statusCode;
                // Browser navigation is posted to the activity's UI thread; statusCode "0" is the
                // only success case.
                activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if ("0".equals(code)) {
	                        // show success
							browser.loadUrl(Settings.getDpayServerUrl() +  "result");
							
	                    } else {
	                    	browser.loadUrl(Settings.getDpayServerUrl() + "tenpay/fail?result=" + code);
	                    }	
					}
				});
                
                break;
            }
        }
    };
    
    private ProgressDialog mReadingProgress;
    private Activity activity;
	private ChildBrowser browser;

    public Tenpay(Activity activity, ChildBrowser browser){
    	this.activity = activity;
		this.browser = browser;
    }
    
	public void pay(final String paymsg) {
		// _pay shows a ProgressDialog and executes an AsyncTask, and both are done here on the UI
		// thread; any exception is only printed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					_pay(paymsg);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		});
	}
	
	protected void _pay(String paymsg) {
		String url = null;
		try {
			url = URLDecoder.decode(paymsg, "utf-8");
			// The leading greedy .* makes the last bargainor_id in the URL win, e.g.
			// "a?bargainor_id=12&x=1" gives "12"; if none is present, the previous mBargainorId is
			// kept.
			Pattern p = Pattern.compile(".*bargainor_id=([^&]*)");
			Matcher m = p.matcher(url);
			if (m.find()) {
				mBargainorId = m.group(1);
			}
			Log.d(Dpay.TAG, "tenpay url: " + url);
			showProgressDialog("努力加载中...");
			new GetOrderTokenTask().execute(new String[] { url });
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
	}

	static final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Returns now and ten minutes later in yyyyMMddHHmmss form; a start whose time part is 205500
	 * gives an end whose time part is 210500.
	 */
	String[] orderTime() {
		String[] times = new String[2];
		times[0] = df.format(new Date());
		times[1] = df.format(new Date(new Date().getTime() + 10 * 60 * 1000));
		return times;
	}

    private class GetOrderTokenTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String token_id = null;
            String request = params[0];
            HttpUtil httpUtil = new HttpUtil(activity);
            Bundle data = httpUtil.doGet(request);

            // Returns null, which onPostExecute treats as failure, when the status is not 200, the
            // body is missing or the XML cannot be parsed.
            if (data.getInt("http_status") == 200) {
                byte[] ret = data.getByteArray("http_body");
                if ( ret != null ) {
                    String received = new String(ret);
                    Log.d("tenpay_dbg", "doInBackground, received = " + received);
                    try {
                        token_id = XmlUtil.parse(received).get("token_id");
                        Log.d("tenpay_dbg", "doInBackground, token_id = " + token_id);
                        
                    } catch (XmlUtil.ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            return token_id;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the dialog is dismissed and URLs are loaded directly here.
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result != null) {
                Log.d("tenpay_dbg", "onPostExecute, result = " + result);
                mTokenId = result;
                
                Log.d(Dpay.TAG, "成功生成订单！");
                // Tokens shorter than 32 characters are handled like a failed token request.
                if(mTokenId != null  && mTokenId.length() >= 32){

                	TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(activity);
                	tenpayHelper.setLogEnabled(true);

                	if(!tenpayHelper.isTenpayServiceInstalled(9))
                		browser.loadUrl("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id=" + mTokenId);
                	else{
                		// The installed service is called with the token and the bargainor_id
                		// taken from the URL, and replies to mHandler under MSG_PAY_RESULT.
                		HashMap<String, String> payInfo = new HashMap<String, String>();
                		payInfo.put("token_id", mTokenId);
                		payInfo.put("bargainor_id", mBargainorId);

                		tenpayHelper.pay(payInfo, mHandler, MSG_PAY_RESULT);
                	}
                }
                else{
                	Log.d(Dpay.TAG, "订单号生成失败！");
                	browser.loadUrl(Settings.getDpayServerUrl() + "tenpay/fail?result=token_get_failed");
                }
            } else {
            	Log.d(Dpay.TAG, "生成订单失败，请检查请求参数再重试吧！");
            	browser.loadUrl(Settings.getDpayServerUrl() +  "tenpay/fail?result=token_get_failed");
            }
        }
    }

	public void showProgressDialog(String msg) {
		// A new dialog is built only when none is showing, so a second call while one is visible
		// changes neither its message nor the instance.
		if (mReadingProgress == null || !mReadingProgress.isShowing()) {
			mReadingProgress = new ProgressDialog(activity);
			if (mReadingProgress != null) {
				mReadingProgress.setMessage(msg);
				mReadingProgress.setIndeterminate(true);
				mReadingProgress.setCancelable(false);
				mReadingProgress.show();
			}
		}
	}

	public void dismissProgressDialog() {
		// The field is not cleared, so the next showProgressDialog sees a dismissed dialog and
		// creates a new one.
		if (mReadingProgress != null) {
			mReadingProgress.dismiss();
		}
	}
}
