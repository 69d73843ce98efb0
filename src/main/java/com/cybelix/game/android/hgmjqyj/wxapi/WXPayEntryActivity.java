package com.cybelix.game.android.hgmjqyj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybelix.game.android.utils.Log;
import com.mimeren.dpaylib.providers.WeiXinPay;
import com.mimeren.dpaylib.providers.WeiXinPayResult;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity to which the WeChat app hands its answer to a payment: the answer goes on to Dpay's
 * callback through WeiXinPayResult, and the activity finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    /** WeChat's errCode for a payment that went through, and for one the user cancelled. */
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat starts this activity with its answer in the intent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the newest answer.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // handleIntent calls back onReq or onResp on this activity.
        WXAPIFactory.createWXAPI(this, WeiXinPay.getWeiXinAppId()).handleIntent(intent, this);
    }

    /** A payment entry takes no requests from WeChat. */
    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "request from WeChat ignored: %s", req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "WeChat pay answered errCode: %d, errStr: %s", resp.errCode, resp.errStr);
        WeiXinPayResult.PayResultType result;
        // Only errCode 0 counts as paid and -2 as cancelled; every other code is reported as a
        // failed payment.
        if (resp.errCode == ERR_OK) {
            result = WeiXinPayResult.PayResultType.PAYMENT_SUCCESS;
        } else if (resp.errCode == ERR_USER_CANCEL) {
            result = WeiXinPayResult.PayResultType.USER_CANCEL;
        } else {
            result = WeiXinPayResult.PayResultType.PAYMENT_FAILED;
        }
        // Reported before finish(), so the result is passed on even though the activity then
        // closes.
        new WeiXinPayResult(this).onPayResult(result);
        // Finished after every answer, since the activity shows nothing of its own.
        finish();
    }
}
