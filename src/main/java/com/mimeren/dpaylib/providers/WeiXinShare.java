/*
 * Builds a web-page share message and sends it through the IWXAPI that the constructor creates and
 * registers. The message can carry a square thumbnail made from a local image. The constructor
 * must run before any shareWX call, and the same mApi is reused for every share.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WeiXinShare {

	private static final String TAG = WeiXinShare.class.getSimpleName();
	/**
	 * Thumbnail edge in pixels. The decoded image is scaled to 150x150 regardless of its aspect
	 * ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI mApi;

	public WeiXinShare(Activity activity, String appId) {
		mApi = WXAPIFactory.createWXAPI(activity, appId);
		mApi.registerApp(appId);
	}

	/**
	 * Shares a web page: type 0 to a chat, any other type to the timeline. picUrl gives the thumb
	 * when it names a local image file.
	 */
	public void shareWX(String url, String title, String description, String picUrl, int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (picUrl != null && new File(picUrl).isFile()) {
			Bitmap bmp = BitmapFactory.decodeFile(picUrl);
			if (bmp != null) {
				msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
				bmp.recycle();
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp suffix gives each request its own transaction id, except for
		// two shares made within the same millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// The boolean from sendReq is only logged, so a refused send is not reported to the
		// caller.
		boolean sent = mApi.sendReq(req);
		Log.d(TAG, "shareWX type: " + type + ", sent: " + sent);
	}
}
