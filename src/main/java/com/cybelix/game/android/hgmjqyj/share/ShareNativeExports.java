/*
 * Carries share and login events from Java into native code. Each event method waits 100 ms on the
 * UI thread, then queues a task on the Cocos2dx GL view, so the native method runs on the GL
 * thread. getStringToShare instead calls native code directly on the calling thread.
 */
package com.cybelix.game.android.hgmjqyj.share;

import com.cybelix.game.android.utils.UIThread;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ShareNativeExports {
	
	public static String  getStringToShare(){
		return ShareNativeExports.nativeGetStringToShare();
	}
	
	/**
	 * The arguments are final so the nested runnables can carry them unchanged to the GL thread.
	 */
	public static void jionInFromShareSafe(final int matchID, final int roomTypeID, final int roomID, final int tableID){
		UIThread.runDelayed(new Runnable(){
			public void run() {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {					
						ShareNativeExports.nativeJionInFromShare(matchID, roomTypeID, roomID, tableID);
					}
				});
			}
			}, 100);	
	}
	
	public static void wxloginWithToken(final String token){
		UIThread.runDelayed(new Runnable(){
			public void run() {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {					
						ShareNativeExports.nativeWXloginWithToken(token);
					}
				});
			}
			}, 100);	
	}
	
	/**
	 * Unlike the other two event methods, this one quietly drops the event when no GL view
	 * instance exists yet.
	 */
	public static void wxEntTable(final String url){
		UIThread.runDelayed(new Runnable(){
			public void run() {
				if(null != Cocos2dxGLSurfaceView.getInstance()){
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						public void run() {					
							ShareNativeExports.nativeEntTableUrl(url);
						}
					});
				}
			}
			}, 100);	
	}

	
	//native
	private native static String nativeGetStringToShare();
	private native static void nativeJionInFromShare(final int matchID, final int roomTypeID, final int roomID, final int tableID);
	private native static void nativeWXloginWithToken(final String token);
	private native static void nativeEntTableUrl(final String url); 
	
}
