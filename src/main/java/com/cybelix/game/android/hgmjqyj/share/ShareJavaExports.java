/*
 * Sends web links and images to WeChat and passes share-related launch URIs back to native code.
 * The share methods build their message on the UI thread and send it through one IWXAPI object,
 * which is created on first use and then shared with isWXInstalled. Loading the class registers it
 * as an activity result listener with GameActivityBase. onActivityResultforShare keeps the last
 * accepted URI in a static string, which native code reads through getUriString and resets through
 * clearUriString.
 */
package com.cybelix.game.android.hgmjqyj.share;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;
import android.widget.Toast;

import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.utils.UIThread;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class ShareJavaExports {
	/**
	 * Maps integer keys to listener classes; the map is created on the first add, and adding a
	 * repeated key replaces the old class.
	 */
	private static SparseArray<Class<?>> shareListener;
	private static IWXAPI api;
	
	static private final String TAG = ShareJavaExports.class.getSimpleName();
	private static final int THUMB_SIZE = 150;
	private static final String FILE_NOT_EXIST = "文件不存在！";
	
	/**
	 * Holds the last "sharewithfriend" URI seen, or an empty string after a non-matching URI or a
	 * clear.
	 */
	private static String urlStr = "";
	
	static {
		GameActivityBase.addActivityResultListener(ShareJavaExports.class);
	}

	public static void addShareListener(Integer intent, Class<?> clazz)
	{
		if(shareListener ==  null){
			shareListener = new SparseArray<Class<?>>();
		}
		shareListener.put(intent, clazz);	
	}
	
	public static void clearListeners()
	{
		if(null != shareListener){
			shareListener.clear();
		}
	}
	
	/*
	|types is icon,drawable,string,id etc.|
	|name is the name of resources|
	
	*/
	private static int getResId(String name,String types){
		// getIdentifier returns 0 when no resource of that name and type exists in the activity's
		// package.
		Resources resources=GameActivityBase.getInstance().getResources();
		return resources.getIdentifier(name, types, GameActivityBase.getInstance().getPackageName());
	}
	
	/**
	 * Any failure while building or sending is caught and only printed, so nothing reaches the
	 * caller.
	 */
	public static void shareWebLink(final int scene , final String url , final String title , final String des){
		UIThread.run(new Runnable(){
			public void run() {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = des;
					Bitmap thumb = BitmapFactory.decodeResource(GameActivityBase.getInstance().getResources(), 
							getResId("wx_share_icon", "drawable"));
					msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);
				
					
		    		SendMessageToWX.Req req = new SendMessageToWX.Req();
		    		req.transaction = buildTransaction("webpage");
		    		req.message = msg;
		    		// A scene of 0 shares to a chat session; any other value shares to the
		    		// timeline.
		    		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		    		// The API object is made lazily from the application context and the
		    		// configured app id, and every later share reuses it.
		    		if(api == null)
		    		{
		    			api = WXAPIFactory.createWXAPI(GameActivityBase.getInstance().getApplication(), Constants.APP_ID);
		    		}
		    		api.sendReq(req);
					
				} catch (Exception e) {					
					e.printStackTrace();
				}		
			}		
		});	
	}
	
	
	public static void shareImage(final int scene , final String imagePath )
	{
		UIThread.run(new Runnable(){
			public void run() {
				try {
					File file = new File(imagePath);
					if(!file.exists())
			    	{
			    		// A missing file shows a long toast naming the path, and nothing is sent.
			    		Toast.makeText(GameActivityBase.getInstance(), FILE_NOT_EXIST + " path = " + imagePath, Toast.LENGTH_LONG).show();
			    		return;
			    	}
					else
					{
				    	WXImageObject imgObj = new WXImageObject();
				        imgObj.setImagePath(imagePath);
				        WXMediaMessage msg = new WXMediaMessage();
				        msg.mediaObject = imgObj;
				        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
				        // The thumbnail is always forced to 150 by 150 pixels whatever the image's
				        // aspect ratio, and the full bitmap is recycled as soon as the scaled copy
				        // exists.
				        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				        bmp.recycle();
				        msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
				        
				        SendMessageToWX.Req req = new SendMessageToWX.Req();
				        req.transaction = buildTransaction("img");
				        req.message = msg;
				        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				        if(api == null)
				        {
				        	api = WXAPIFactory.createWXAPI(GameActivityBase.getInstance().getApplication(), Constants.APP_ID);
				        }
				        api.sendReq(req);
					}
				} catch (Exception e) {					
					e.printStackTrace();
				}		
			}		
		});	
	}
	
	/**
	 * Makes a tag that is unique per millisecond, such as "img" followed by the current time in
	 * milliseconds; a null type gives the bare number.
	 */
	private static String buildTransaction(final String type) {
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Returns true for any ACTION_VIEW intent, even one without data, and false for every other
	 * action.
	 */
	public static boolean  onActivityResultforShare(int requestCode, int resultCode, Intent data){
			boolean ret = false;
			String action = data.getAction();
			if(Intent.ACTION_VIEW.equals(action)){
				ret = true;
				Uri uri = data.getData();
				if(uri != null){
					urlStr = uri.toString();
					if(urlStr.startsWith("sharewithfriend")){
						//wx entry table 
						if(-1 != requestCode){
							ShareNativeExports.wxEntTable(urlStr);
						}
					}
					else{
						urlStr="";
					}
				}
			}
			
			return ret;
		}
	
		public static String getUriString()
		{
			return urlStr;
		}
		
		public static void clearUriString()
		{
			urlStr = "";
		}
		
		/**
		 * Returns the external storage root as a string when storage is mounted, and null
		 * otherwise.
		 */
		public static String getSDPath(){ 
		    boolean sdCardExist = Environment.getExternalStorageState()   
		                        .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		    if   (sdCardExist)   
		    {                               
		        return Environment.getExternalStorageDirectory().toString();//获取跟目录 
		    }   
		      
		    return null; 
		} 
		
		//wx is installed?
		public static boolean isWXInstalled(){
			boolean installed = false;
			try {				
				if(api == null){
	    			api = WXAPIFactory.createWXAPI(GameActivityBase.getInstance().getApplication(), Constants.APP_ID);
	    		}
				installed =api.isWXAppInstalled();
			} catch (Exception e) {					
				e.printStackTrace();
			}
			return installed;
		}
	
}
