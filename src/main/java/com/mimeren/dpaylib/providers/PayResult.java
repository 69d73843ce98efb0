package com.mimeren.dpaylib.providers;

/**
 * An Alipay answer of the form resultStatus={...};memo={...};result={...}, split into its fields;
 * a field that is missing reads as null.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * A null answer leaves all three fields null.
	 */
	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between "key={" and the "};" that ends the field, or the last "}" for the last
	 * field.
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// For resultStatus={a};memo={};result={b}, memo reads as the empty text. result has no
		// "};" after it, so it runs to the last "}" and reads "b".
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		// end < start when the only "}" left lies before the value, e.g. a last field with no
		// closing brace.
		return end < start ? null : content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
