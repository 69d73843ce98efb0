/*
 * Helpers for building signed request strings: getSignStr orders and encodes parameters, sign
 * hashes text, and encode and join format the values. The checked encoding and digest exceptions
 * become RuntimeExceptions.
 */
package com.mimeren.dpaylib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Util {

	/**
	 * The parameters sorted by key, as key=encoded value, joined by &.
	 */
	public static StringBuilder getSignStr(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts by key whatever the input map's order; keys are appended as
		// given, only values are encoded: {b="x y", a="1"} gives a=1&b=x+y.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() != 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(encode(e.getValue()));
		}
		return sb;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0 to 255, so each byte gives two
				// hex digits: byte -1 gives "ff", and the result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * URL encoding in UTF-8.
	 */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The separator goes only between items, so an empty list gives "" and a single item comes
	 * back alone.
	 */
	public static String join(List<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i != 0) {
				sb.append(separator);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}
}
