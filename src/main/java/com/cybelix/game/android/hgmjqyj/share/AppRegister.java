/*
 * Whenever this receiver gets any broadcast, it creates a throwaway WeChat API object and
 * registers the shared app id with it.
 */
package com.cybelix.game.android.hgmjqyj.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {				
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(Constants.APP_ID);
	}
}
