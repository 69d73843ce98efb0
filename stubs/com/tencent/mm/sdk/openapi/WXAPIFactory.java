/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): creates the IWXAPI. It answers from the device:
 * WeChat is there when its package "com.tencent.mm" is installed, and requests go to that app.
 * WeChat's answers come back as intents whose extras hold errCode and errStr.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ACTION_REGISTER = WECHAT_PACKAGE + ".action.REGISTER_APP";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context mContext;
        private String mAppId;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        private PackageInfo wechat() {
            try {
                return mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        /** Tells the WeChat app the app id of this app, and remembers it. */
        @Override
        public boolean registerApp(String appId) {
            if (wechat() == null) {
                return false;
            }
            mAppId = appId;
            Intent intent = new Intent(ACTION_REGISTER).setPackage(WECHAT_PACKAGE);
            intent.putExtra("appId", appId);
            intent.putExtra("appPackage", mContext.getPackageName());
            mContext.sendBroadcast(intent);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : info.versionCode;
        }

        /** Hands the request, as extras with the app id, to the WeChat app; a handle without one sends nothing. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (wechat() == null || mAppId == null) {
                return false;
            }
            Bundle extras = new Bundle();
            extras.putString("appId", mAppId);
            req.toBundle(extras);
            // The SDK names WeChat's entry activity; this intent gives only the package.
            Intent intent = new Intent().setPackage(WECHAT_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtras(extras);
            mContext.startActivity(intent);
            return true;
        }

        /** Hands the answer that the intent holds, if any, to the handler. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("errCode")) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = extras.getInt("errCode");
            resp.errStr = extras.getString("errStr");
            handler.onResp(resp);
            return true;
        }
    }
}
