/*
 * Turns a JSON payment reply into a result object. error_code and error_desc are always read. Only
 * when error_code equals ERROR_SUCCESS is a new Order built from the reply, along with the
 * balance, status, date and amounts. Otherwise getOrder returns null and the numeric fields stay
 * 0. checkSign recomputes the reply's signature from the kept JSON plus appKey, so it needs an
 * instance built by a constructor that takes appKey.
 */
package com.mimeren.dpaylib;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderState {
	public static final int STATUS_FAIL = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_PROCESSING = 2;
	public static final int ERROR_SUCCESS = 1;
	public static final int ERROR_USER_CANCEL = 2;
	public static final int ERROR_FAILED = 3;
	private int errCode;
	private String errDesc;
	private Order originOrder = null;
	private Order order = null;
	private int leftMoney;
	private int status;
	private Date payDate;
	private String failMsg;
	private int orderMoney;
	private String sid;
	private String appKey;
	private JSONObject resultState;
	/**
	 * One static formatter is shared by every instance. create_time must match this pattern or
	 * parsing throws ParseException.
	 */
	private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * getInt and getString throw JSONException when error_code or error_desc is missing. The opt
	 * readers below instead return 0, NaN or "" for missing keys.
	 */
	OrderState(JSONObject oState, Order originOrder, String appKey) throws JSONException, ParseException {
		this.appKey = appKey;
		this.originOrder = originOrder;
		resultState = oState;
		errCode = oState.getInt("error_code");
		errDesc = oState.getString("error_desc");
		if(errCode == ERROR_SUCCESS) {
			order = new Order();
			order.setGoodsCount(oState.optInt("goods_count"));
			order.setGoodsId(oState.optString("goods_id"));
			order.setGoodsName(oState.optString("goods_name"));
			order.setId(oState.optString("coo_id"));
			order.setNote(oState.optString("note"));
			order.setOrderEndUrl(oState.optString("end_url"));
			// The reply gives money as a decimal. Times 100 and rounding gives cents, e.g. 12.5 ->
			// 1250.0 -> 1250. A missing value is NaN, which Math.round turns into 0.
			order.setOriginalMoney((int) Math.round(oState.optDouble("original_money") * 100));
			order.setUid(oState.optString("uid"));
			leftMoney = (int) Math.round(oState.optDouble("left_money") * 100);
			status = oState.optInt("pay_status");
			// An empty or missing create_time leaves payDate null instead of failing the parse.
			if(!oState.optString("create_time").isEmpty())
				payDate = format.parse(oState.optString("create_time"));
			failMsg = oState.optString("fail_msg");
			orderMoney = (int) Math.round(oState.optDouble("order_money") * 100);
			sid = oState.optString("sid");
		}
	}
	public OrderState(String oState, Order originOrder, String appKey) throws JSONException, ParseException {
		this(new JSONObject(oState), originOrder, appKey);
	}
	OrderState(String oState) throws JSONException, ParseException {
		this(new JSONObject(oState), null, null);
	}
	public OrderState(JSONObject oState) throws JSONException, ParseException {
		this(oState, null, null);
	}
	/**
	 * Builds "key=value" pairs for every reply key except sign, error_code and error_desc. Each
	 * value goes through Util.encode. The pairs are joined by "&" in sorted key order, appKey is
	 * appended, the text is hashed with Util.sign, and the result is compared with the reply's
	 * sign. For example, {uid:"7", goods_id:"g"} gives "goods_id=g&uid=7" followed by the key. A
	 * missing sign key throws JSONException.
	 */
	boolean checkSign() throws JSONException {
		Iterator<String> i = resultState.keys();
		ArrayList<String> keys = new ArrayList<String>();
		while (i.hasNext())
			keys.add(i.next());
		keys.remove("sign");
		keys.remove("error_code");
		keys.remove("error_desc");
		String[] toSort = keys.toArray(new String[0]);
	    // JSONObject key order is not fixed, so sorting makes the signed text the same on both
	    // sides.
	    Arrays.sort(toSort);
	    StringBuilder sb = new StringBuilder();
	    for (int j = 0; j < toSort.length; j++) {
	      if (j != 0) {
	        sb.append("&");
	      }
	      sb.append(toSort[j]).append("=").append(Util.encode(resultState.getString(toSort[j])));
	    }
	    sb.append(appKey);
	    String sign = Util.sign(sb.toString());
	    String responseSign = resultState.getString("sign");
	    // the signed text ends with the app key, so it is not logged
	    Log.d("orderstate", "hash: " + sign + ", server_sign: " + responseSign);
		// The comparison is exact and case-sensitive.
		return responseSign.equals(sign);
	}
	public Order getOriginOrder() {
		return originOrder;
	}
	public Order getOrder() {
		return order;
	}
	public int getOrderMoney() {
		return orderMoney;
	}
	public int getLeftMoney() {
		return leftMoney;
	}
	public int getStatus() {
		return status;
	}
	public Date getPayDate() {
		return payDate;
	}
	public int getErrCode() {
		return errCode;
	}
	public String getErrDesc() {
		return errDesc;
	}
	public String getFailMsg() {
		return failMsg;
	}
	
}
