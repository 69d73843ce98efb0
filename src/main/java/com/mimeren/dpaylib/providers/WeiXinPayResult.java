/*
 * Turns a payment result type into an OrderState and delivers it to a static callback. The state
 * is built from a JSON object with the type's error code and an empty description. Delivery is
 * posted to the activity's main looper with a 600 ms delay. The callback is shared by all
 * instances and must be set with setCallback beforehand, or results are dropped.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.os.Handler;

import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.OrderState;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPayResult {
	/**
	 * Error codes: 1 success, 2 cancelled by the user, 3 failed.
	 */
	public enum PayResultType {
	    PAYMENT_SUCCESS (1),
	    USER_CANCEL     (2),	   //用户取消
	    PAYMENT_FAILED  (3);	   //充值失败

	    private int errorCode;
	    
	    public int getErrorCode(){
	    	return this.errorCode;
	    }

	    PayResultType (int errorCode) {
	        this.errorCode = errorCode;
	    }
	}

    private static Dpay.Callback mCallback;

    private Activity mActivity;

    public WeiXinPayResult(Activity activity) {
    	this.mActivity = activity;
    }

    public void onPayResult(PayResultType resultType){
        Dpay.getCurrentCooId();

        if(null != mCallback){
            OrderState orderState = null;
            try {
                JSONObject obj = new JSONObject();
                obj.put("error_code", resultType.getErrorCode());
                obj.put("error_desc", "");
                orderState = new OrderState(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If building the JSON or OrderState throws, null is delivered to the callback.
            final OrderState finalOrderState = orderState;
            Handler handler=new Handler(mActivity.getMainLooper());
            handler.postDelayed(new Runnable(){
                public void run() {
                    // mCallback is read when the delayed task runs, so a setCallback call within
                    // the 600 ms delay changes the receiver.
                    mCallback.onPayFinished(finalOrderState);
                }
            }, 600);
        }
    }

    public static void setCallback(Dpay.Callback callback){
        mCallback = callback;
    }
}
