/*
 * Starts an HTTP GET by running an HttpTask on the given activity's UI thread. The activity and
 * callback go into static fields, which each call overwrites.
 */
package com.mimeren.dpaylib.ten;

import android.app.Activity;

public class HttpHelper {
	 public static Activity mActivity = null;
	 public static String msg = null;
	 public static DpayHttpCallback mCallback = null;
	 
	 /**
	  * The constructor only sets the shared static activity.
	  */
	 public HttpHelper(Activity activity) {
		  mActivity = activity;
		  }

	 public static void DpayHttpGet(final String url,Activity activity,
	   DpayHttpCallback callback) {
	  mActivity = activity;
	  mCallback = callback;
	  try {
	   // Any exception from posting is printed, and no task starts.
	   mActivity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	     HttpTask startTask = new HttpTask();
	     startTask.execute(url);
	    }
	   });
	  } catch (Exception e) {
	   e.printStackTrace();
	  }
	 }
	}
