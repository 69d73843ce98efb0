package com.mimeren.dpaylib.ten;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * GETs the URL away from the UI thread and hands the body (UTF-8; an empty text when the request
 * failed or the status is not 200) to HttpHelper.mCallback on the UI thread.
 */
public class HttpTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "HttpTask";

	@Override
	protected String doInBackground(String... params) {
		// HttpHelper.mActivity and HttpHelper.mCallback are read when each step runs, not when the
		// task is created.
		Bundle data = new HttpUtil(HttpHelper.mActivity).doGet(params[0]);
		byte[] body = data.getByteArray("http_body");
		// A request that got no answer has no status, which reads as 0. It gives the empty text
		// like any other failure.
		if (data.getInt("http_status") != 200 || body == null) {
			Log.e(TAG, "GET " + params[0] + " answered " + data.getInt("http_status"));
			return "";
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		HttpHelper.mCallback.onResponse(result);
	}
}
