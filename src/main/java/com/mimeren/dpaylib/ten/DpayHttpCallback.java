/*
 * Single-method callback receiving a response as one string.
 */
package com.mimeren.dpaylib.ten;

public interface DpayHttpCallback {
	void onResponse(String responses);
}
