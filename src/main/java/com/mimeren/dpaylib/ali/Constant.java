/*
 * Holds the payment page address and the numeric result codes for a payment, and fills a static
 * map in a static initializer that links each code to a message for the user. Callers look up a
 * message by turning a code such as 6001 into its decimal string.
 */
package com.mimeren.dpaylib.ali;

import java.util.HashMap;

public class Constant {
	/**
	 * web加载url
	 */
	public final static String server_url = "https://msp.alipay.com/x.htm";

	public final static int ERROR_SUCCESS = 9000;
	public final static int ERROR_SYSTEM_ERROR = 4000;
	public final static int ERROR_DATA_FORMAT_ERROR = 4001;
	public final static int ERROR_USER_ACCOUNT_ERROR = 4003;
	public final static int ERROR_USER_ACCOUNT_UNBOUNED = 4004;
	public final static int ERROR_USER_ACCOUNT_BOUND_ERROR = 4005;
	public final static int ERROR_ORDER_ERROR = 4006;
	public final static int ERROR_USER_ACCOUNT_REBOUNDED = 4010;
	public final static int ERROR_PAY_SERVICE_UNDER_UPDATE = 6000;
	public final static int ERROR_USER_CANCELED = 6001;
	public final static int ERROR_NETWORK_ERROR = 6002;
	
	/**
	 * Keys are the decimal strings from Integer.toString, so a lookup must pass a String such as
	 * "9000". Passing an Integer or an unlisted code returns null. The map is filled once, when
	 * the class loads.
	 */
	public final static HashMap<String, String> errMsg = new HashMap<String, String>();
	
	static {
		errMsg.put(Integer.toString(ERROR_SUCCESS),"支付成功！");
		errMsg.put(Integer.toString(ERROR_SYSTEM_ERROR),"系统异常！");
		errMsg.put(Integer.toString(ERROR_DATA_FORMAT_ERROR),"数据格式异常！");
		errMsg.put(Integer.toString(ERROR_USER_ACCOUNT_ERROR),"用户的支付宝账户被冻结或不允许支付！");
		errMsg.put(Integer.toString(ERROR_USER_ACCOUNT_UNBOUNED),"用户已解除绑定！");
		errMsg.put(Integer.toString(ERROR_USER_ACCOUNT_BOUND_ERROR),"用户绑定失败或没有绑定！");
		errMsg.put(Integer.toString(ERROR_ORDER_ERROR),"订单支付失败！");
		errMsg.put(Integer.toString(ERROR_USER_ACCOUNT_REBOUNDED),"重新绑定账户！");
		errMsg.put(Integer.toString(ERROR_PAY_SERVICE_UNDER_UPDATE),"支付服务正在进行升级！");
		errMsg.put(Integer.toString(ERROR_USER_CANCELED),"用户取消支付！");
		errMsg.put(Integer.toString(ERROR_NETWORK_ERROR),"网络连接异常！");
	}
}
