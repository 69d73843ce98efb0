package com.mimeren.dpaylib.ali;

import android.util.Base64;
import android.util.Log;

import com.mimeren.dpaylib.providers.PayResult;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the answer of Alipay's secure-pay service. The part inside result={...} has the form
 * key="value"&key="value"&...&sign_type="RSA"&sign="base64 signature": the signed content is the
 * text before "&sign_type=", and the signature (SHA1withRSA) is checked with
 * PartnerConfig.RSA_ALIPAY_PUBLIC.
 */
public class ResultChecker {
	private static final String TAG = "ResultChecker";

	/** Nothing signed in the answer (e.g. a payment that was not made). */
	public static final int RESULT_INVALID_PARAM = 0;
	/** The signature does not verify. */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	/** The signature verifies. */
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private final String mResult;

	public ResultChecker(String result) {
		// Only the result={...} part is kept. It is null when the answer is null or lacks that
		// field, and every lookup then reads as missing.
		mResult = new PayResult(result).getResult();
	}

	/** The value of success="..." inside result={...}, or null. */
	public String getSuccess() {
		return getQuoted("success=\"");
	}

	/**
	 * RESULT_INVALID_PARAM when there is no sign="..." or no &sign_type=. Any exception while
	 * building the key or verifying counts as RESULT_CHECK_SIGN_FAILED.
	 */
	public int checkSign() {
		String sign = getQuoted("&sign=\"");
		// The signed text ends where &sign_type= begins, so the sign_type and sign pairs are not
		// part of it.
		int end = mResult == null ? -1 : mResult.indexOf("&sign_type=");
		if (end < 0 || sign == null) {
			return RESULT_INVALID_PARAM;
		}
		try {
			byte[] key = Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT);
			PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			// mResult is not null here, since end >= 0 needs it.
			signature.update(mResult.substring(0, end).getBytes("utf-8"));
			if (signature.verify(Base64.decode(sign, Base64.DEFAULT))) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			Log.e(TAG, "sign check failed: " + e);
		}
		return RESULT_CHECK_SIGN_FAILED;
	}

	/** The text after prefix up to the next quote, inside result={...}. */
	private String getQuoted(String prefix) {
		if (mResult == null) {
			return null;
		}
		// The first match wins, and a longer key ending the same way matches too: is_success="
		// contains success=".
		int start = mResult.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// The value ends at the first quote after it, so a value holding a quote is cut short.
		int end = mResult.indexOf('"', start);
		return end < 0 ? null : mResult.substring(start, end);
	}
}
