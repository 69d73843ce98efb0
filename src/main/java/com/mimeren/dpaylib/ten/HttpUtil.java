package com.mimeren.dpaylib.ten;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mimeren.dpaylib.IOUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests. doGet answers a Bundle with "http_status" (the HTTP status, absent when no
 * answer came) and "http_body" (the body's bytes).
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	/**
	 * 15 s for connecting and, separately, for each read.
	 */
	private static final int TIMEOUT = 15000;

	/** The context is not needed by plain HttpURLConnection requests. */
	public HttpUtil(Context context) {
	}

	public Bundle doGet(String url) {
		Bundle data = new Bundle();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The status is kept even when reading the body then fails; "http_body" is absent in
			// that case.
			int status = conn.getResponseCode();
			data.putInt("http_status", status);
			in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
			data.putByteArray("http_body", out.toByteArray());
		} catch (IOException e) {
			Log.e(TAG, "GET " + url + " failed: " + e);
		} finally {
			// Runs on every path, whether the request failed or not.
			IOUtilities.closeStream(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return data;
	}
}
