/*
 * Keeps process-wide static settings for the payment server. getDpayServerUrl picks the address in
 * a fixed order of precedence.
 */
package com.mimeren.dpaylib.common;

import android.util.Log;

public class Settings {
	private static String mDpayServer = null;
	private static boolean mIsDebug = false;
	private static String SERVER_URL = "";
	
	private static final int MODE = 1;
	
	public static void setDpayServer(String dpayServer) {
		mDpayServer = dpayServer;
	}
	
	public static void setDebugMode(boolean isDebug) {
		
		Log.e("Settings", String.valueOf(isDebug));
		
		mIsDebug = isDebug;
	}
	
	/**
	 * An address set through setDpayServer wins when it is non-null and non-empty. Otherwise debug
	 * mode picks the debug address, and anything else gets the production address.
	 */
	public static String getDpayServerUrl() {
		
		String url = null;
		
		if (mDpayServer != null && !mDpayServer.isEmpty()) {
			
			Log.e("Settings", mDpayServer);
			url = mDpayServer;
		} else if (mIsDebug) {
			
			Log.e("Settings", "http://172.16.50.13:8084/dpay/main/");
			url = "http://172.16.50.13:8084/dpay/main/";
		} else {
			
			Log.e("Settings", "https://pay.example/dpay/main/");
			url = "https://pay.example/dpay/main/";
		}
		
		return url;
	}
}
