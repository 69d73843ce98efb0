/*
 * Starts payments against a configured server and checks their outcome. The constructor stores the
 * developer and app ids and turns the pipe-separated channel codes from ConfigUtils into
 * PROVIDER_CHANNEL_MAP and the static needUpmPay flag. order() builds a GET URL for the server's
 * pay endpoint from an Order and a channel list, then hands it to one route: the AliWallet
 * provider, the system browser, the WeiXinPay provider or an in-app ChildBrowser, each given the
 * Callback. checkOrder() posts a signed form to the orderstate endpoint and needs setAppKey()
 * first. The last order id, needUpmPay and the cached WeiXinShare are static, so all instances
 * share them.
 */
package com.mimeren.dpaylib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.mimeren.dpaylib.common.ChildBrowser;
import com.mimeren.dpaylib.common.Settings;
import com.mimeren.dpaylib.providers.AliWallet;
import com.mimeren.dpaylib.providers.WeiXinPay;
import com.mimeren.dpaylib.providers.WeiXinShare;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(8)
public class Dpay {
    /**
     * Channel code sent to the server; code 106 in the properties maps to this together with
     * CHANNEL_WPAY.
     */
    public static final String CHANNEL_SFT = "sft";

    /**
     * Queries the state of an order.
     * @param id coo_id
     * @return order state
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     */
    public OrderState checkOrder(String id) throws IOException, JSONException, ParseException{
        // setAppKey must run before this; the key only feeds the signature input and is never sent
        // as its own field.
        if (appKey == null) {
            throw new NullPointerException("appKey cannot be null");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("act", "1");
        params.put("coo_id", id);
        // The signature input covers app_id, act and coo_id with the key appended; sign and
        // version are added after signing, so they are outside it.
        StringBuilder sb = Util.getSignStr(params);
        sb.append("&app_key=" + appKey);
        String sign = Util.sign(sb.toString());

        params.put("sign", sign);
        params.put("version", "v1.0");
        // Posted to the server base plus "orderstate"; a body that is not JSON surfaces as
        // JSONException.
        JSONObject jsonObject = loadResource("orderstate", params);
        OrderState os = new OrderState(jsonObject,null,appKey);
        // The signature is verified only when the error code is 1; any other code returns the
        // state unchecked.
        if(os.getErrCode() == 1){
            if(!os.checkSign()){
                throw new IOException("order state signature mismatch");
            }
        }
        return os;
    }

    // alipay
    public static final String CHANNEL_ALIPAY = "alipay";

    public static final String CHANNEL_ALIPAY_AUTO = "alipayauto";

    // alipay wap
    public static final String CHANNEL_ALIPAY_WEB = "alipaywebv2";

    // alipay debit card web
    public static final String CHANNEL_ALIPAY_DEBITCARD = "alipayweb-debitcard";

    // alipay credit card web
    public static final String CHANNEL_ALIPAY_CREDITCARD = "alipayweb-creditcard";

    // 19pay-game
    public static final String CHANNEL_PAY19_GAME = "pay19-game";

    // 19pay-mobile
    public static final String CHANNEL_PAY19_MOBILE = "pay19-mobile";
    
    // wpay
    public static final String CHANNEL_WPAY = "wpay";
    
    // tencent pay from paytool
    public static final String CHANNEL_TENPAY = "tenpay";
    // tencent pay from WX
    public static final String CHANNEL_WEIXINPAY = "wechatpayv3";
    
    /**
     * Passed to every payment route; no method in this class calls it directly.
     */
    public interface Callback {
        void onPayUIDismissed(Order order);

        void onPayFinished(OrderState order);
    }

    private Activity activity;

    private Callback callback;

    private String devId;

    private String appId;

    private String appKey = null;
    
    //for collecting all channels that have been set in dpay_channel.properties
    private final  Map<String, String> PROVIDER_CHANNEL_MAP=new HashMap<String, String>();
    
    //note tag sent with the order when AliWallet is installed
    private String getAliTag( ) {
        Log.e(TAG, "enter getalitag");
        // The note sent with the order is "web" when the wallet package is found, otherwise empty.
        return hasAliWallet() ? TAG_ALI_WALLET : "";
    }
    
    //check whether AliWallet is installed
    private boolean hasAliWallet() {
        boolean result = false;
        // getApplicationInfo throws NameNotFoundException when the package is absent, which is the
        // only path that leaves result false; with GET_UNINSTALLED_PACKAGES it also finds packages
        // removed but with data kept.
        try {
            activity
                    .getPackageManager()
                    .getApplicationInfo("com.eg.android.AlipayGphone",PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.e(TAG, "get aliwallet's packageName ! ");
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Can not get the packageName!!!");
        }
        return result;
    }

    public static final String TAG = Dpay.class.getSimpleName();

    private final String TAG_ALI_WALLET = "web";
    /**
     * Last ordered Order and its URL, stored by order() only when a channel list is given, so
     * performOrder can reopen them.
     */
    private Order m_order = null;
    private String m_orderUrl = null;

    /**
     * Route flags set by order() only when exactly one channel is requested.
     */
    private boolean mAliPayWallet = false;
    private boolean mWeiXinPay = false;
    private boolean mAliPayWeb = false;
    private boolean mAliPayPcWeb = false;


    private static String mWXappId = null;
    private static WeiXinShare mWeiXinShare = null;
    
    private static String currentCooId;
    /**
     * Set true when the configured codes contain 24; no code here resets it, and being static it
     * holds across instances.
     */
    public static boolean needUpmPay = false;

    public Dpay(String devId, String appId, Activity activity,
            Callback callback) {
        setActivity(activity);
        setCallback(callback);
        // These asserts take effect only when assertions are enabled in the runtime.
        assert devId != null;
        this.devId = devId;
        assert appId != null;
        this.appId = appId;
        this.setDpayChannelMapFromProperties(activity);
	}

	/**
	 * order() and loadResource read the base URL from Settings at call time, so set this before
	 * ordering.
	 */
	public void setDpayServer(String url) {
		Settings.setDpayServer(url);
	}

	public void setDebugMode(boolean debugMode) {
		Settings.setDebugMode(debugMode);
	}
	
	public static void shareWX(Activity activity,String appId,String shareUrl,
			String title,String description, String picUrl,int type) {
		// A new WeiXinShare is built on first use or when appId is not the same String object as
		// the stored one.
		if (mWeiXinShare== null || mWXappId != appId) {
			mWXappId = appId;
			mWeiXinShare = new WeiXinShare(activity, mWXappId);
		}
		mWeiXinShare.shareWX(shareUrl, title, description, picUrl, type);
	}
	
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        assert activity != null;
        this.activity = activity;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        assert callback != null;
        this.callback = callback;
    }

    public String getDevId() {
        return devId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppKey(String key) {
        assert key != null;
        this.appKey = key;
    }

    public String getAppKey() {
        return this.appKey;
    }
    
    public static String getCurrentCooId() {
		return currentCooId;
	}
    
    private void setCurrentCooId(String cooId) {
    	currentCooId = cooId;
	}

    public void order(final Order order, String[] channelArray) {
        assert order != null;
        // Recorded before the empty-channel check, so the id changes even when no payment starts.
        this.setCurrentCooId(order.getId());
        final StringBuilder sb = new StringBuilder();
        // "pay" is appended directly to the base URL, so the configured base needs its trailing
        // separator.
        sb.append(Settings.getDpayServerUrl() + "pay");
        sb.append('?');
        sb.append("dev_id=");
        sb.append(devId);
        sb.append("&app_id=");
        sb.append(appId);
        sb.append("&uid=");
        sb.append(order.getUid());
        sb.append("&goods_id=");
        sb.append(order.getGoodsId());
        sb.append("&goods_count=");
        sb.append(order.getGoodsCount());
        sb.append("&goods_name=");
        // Only the goods name and the two URLs are encoded; ids, uid and the sign go in raw.
        sb.append(Util.encode(order.getGoodsName()));
        sb.append("&original_money=");
        // Money is given in cents: 1999 becomes "19.99".
        sb.append(formatMoney(order.getOriginalMoney()));
        sb.append("&note=");
        sb.append(getAliTag());
        sb.append("&coo_id=");
        sb.append(order.getId());
        sb.append("&notify_url=");
        sb.append(Util.encode(order.getNotifyUrl()));
        sb.append("&order_end_url=");
        sb.append(Util.encode(order.getOrderEndUrl()));
        sb.append("&sign=");
        sb.append(order.getSign());
        sb.append("&version=v1.1");

        // With no channels the URL is discarded and no route starts; m_order keeps any earlier
        // order.
        if (channelArray == null || channelArray.length == 0) {
          return;
        }
        List<String> arr = new ArrayList<String>(Arrays.asList(channelArray));

        // A list such as [alipay, wechatpayv3] sets no flag and falls through to the in-app
        // browser.
        if(arr.size()==1 && arr.contains(CHANNEL_WEIXINPAY)){
            mWeiXinPay = true;
        }

        if(arr.size()==1 && arr.contains(CHANNEL_ALIPAY)){
            mAliPayWallet = true;
        }

        if(arr.size()==1 && arr.contains(CHANNEL_ALIPAY_WEB)){
        	// For the web channel an installed wallet app sends the URL to the external browser
        	// instead of the in-app one.
        	if( hasAliWallet()){
        		mAliPayPcWeb = true;
        	}else{
        		mAliPayWeb = true;
        	}
        }
        
        String channels = Util.join(arr, ",");
        sb.append("&channels=");
        sb.append(Util.encode(channels));

	    m_order = order;
	    final String orderUrl = sb.toString();
	    m_orderUrl = orderUrl;
        Log.e(TAG,"m_orderUrl:" + m_orderUrl);
	    // Each flag is cleared once its route is taken so the next order starts from the default
	    // browser path; the posted runnables read this order's URL, not the field.
	    if(mAliPayWallet){
            Log.d(TAG , "mAliPayWallet");
	        activity.runOnUiThread(new Runnable() {
	            
	            @Override
	            public void run() {
                   AliWallet mAliWallet = new AliWallet(activity, callback);
                   mAliWallet.pay(orderUrl);
	            }
	        });
	        mAliPayWallet = false;
	    }else if(mAliPayPcWeb){
            Log.d(TAG , "mAliPayPcWeb");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_orderUrl)));
			mAliPayPcWeb = false;
	    } else if (mWeiXinPay) {
            Log.d(TAG , "mWeiXinPay");
            // Unlike the wallet and browser routes, WeiXinPay is built and called on the caller's
            // thread rather than posted to the UI thread.
            WeiXinPay weixinPay = new WeiXinPay(activity, callback);
            weixinPay.pay(m_orderUrl);
            mWeiXinPay = false;
        }else {
            Log.d(TAG , "other pay");
	        activity.runOnUiThread(new Runnable() {
	            
	            @Override
	            public void run() {
	            	new ChildBrowser(activity, callback, order).showWebPage(orderUrl);
	            }
	        });
	    }
	}
    
    /**
     * Reopens the stored order in ChildBrowser once, then clears it so a second call does nothing;
     * it runs on the calling thread.
     */
    public void performOrder() {
        if (m_order != null && m_orderUrl != null) {
            new ChildBrowser(activity, callback, m_order).showWebPage(m_orderUrl);
            m_order = null;
            m_orderUrl = null;
        }
    }
    
    private String formatMoney(int m) {
        // Divides cents by 100.0, so 5 becomes "0.05" and 100 becomes "1.00".
        return formatter.format(m / 100.0);
    }

    /**
     * Locale.US symbols keep the decimal point a period whatever the device locale.
     */
    private static DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Posts param plus client=android as a UTF-8 form to the server base plus path and parses the
     * whole body as one JSON object; a null param sends only the client field.
     */
    private JSONObject loadResource(String path, Map<String, String> param)
            throws IOException, JSONException {
        InputStream in = null;
        AndroidHttpClient client = AndroidHttpClient.newInstance("android");
        try {
            HttpPost post = new HttpPost(Settings.getDpayServerUrl() + path);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (param != null) {
                Iterator<Map.Entry<String, String>> it = param.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    NameValuePair n = new BasicNameValuePair(entry.getKey(),
                            entry.getValue());
                    params.add(n);
                }
            }
            params.add(new BasicNameValuePair("client", "android"));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse res = client.execute(post);
            in = res.getEntity().getContent();
            // No charset is given, so the body is read with the platform default; lines are joined
            // without newlines.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder("");
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return new JSONObject(sb.toString());
        } finally {
            // The stream and client are closed on every path, and any error while closing is
            // swallowed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            try {
                client.close();
            } catch (Exception e) {
            }
        }
    }
    
	private boolean isValueExist(String channelToSearchFor) {
        Iterator it = PROVIDER_CHANNEL_MAP.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if (pairs.getKey() != null && pairs.getValue() != null) {
                if (pairs.getValue() == channelToSearchFor) {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Splits the pipe-separated codes and maps each known code; "100|106" yields alipay plus both
	 * sft and wpay, unknown codes are ignored, and an empty setting leaves the map empty.
	 */
	@SuppressLint("NewApi")
	private void setDpayChannelMapFromProperties(Activity activity) {
		String dpayChannelData = ConfigUtils.getSharedInstance(activity)
				.getDpayChannels();
		if (!dpayChannelData.isEmpty()) {
			// The pipe is escaped because split takes a regex.
			String[] dpayChannelArray = dpayChannelData.split("\\|");
			if (dpayChannelArray.length >= 1) {
				for (int i = 0; i < dpayChannelArray.length; i++) {
					if(dpayChannelArray[i].equals("24")){
						needUpmPay = true;
					}
					/*
					* ALiPay: PayOrder_Dpay_AliPay								100
					* TenPay: PayOrder_Dpay_TenPay								101
					* Phone Card:PayOrder_Dpay_PhCard							102
					* Game Card: PayOrder_Dpay_GCard							103
					* AliPay Credit Card:PayOrder_Dpay_CreditCard				104
					* AliPay Cash Card(Debit Card):PayOrder_Dpay_CashCard		105
					* SFTPay and WPay: PayOrder_Dpay_SFTPay, PayOrder_Dpay_WPay	106
					*/
					if ((dpayChannelArray[i]).equals("100")){
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_AliPay",Dpay.CHANNEL_ALIPAY);
					}
					if( dpayChannelArray[i].equals("101") ){
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_TenPay",Dpay.CHANNEL_TENPAY);
					}
					if( dpayChannelArray[i].equals("102") ){
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_PhCard",Dpay.CHANNEL_PAY19_MOBILE);
					}
					if( dpayChannelArray[i].equals("103") ){
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_GCard",Dpay.CHANNEL_PAY19_GAME);
					}
					if( dpayChannelArray[i].equals("104") ){
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_CreditCard",Dpay.CHANNEL_ALIPAY_CREDITCARD);
					}
					if( dpayChannelArray[i].equals("105") ){
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_CashCard",Dpay.CHANNEL_ALIPAY_DEBITCARD);
					}
					// Code 106 stands for two channels, so it adds two entries.
					if( dpayChannelArray[i].equals("106") ){
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_SFTPay",Dpay.CHANNEL_SFT);
						PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_WPay",Dpay.CHANNEL_WPAY);
					}
				}
			}
		}
	}
}
