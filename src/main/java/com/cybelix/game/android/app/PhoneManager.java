/*
 * Gives native code a flat set of static getters and actions for device, app and settings data,
 * and keeps no state of its own. Most methods either take the application Context from the
 * AppConfig singleton or read CommonSettings, then hand the work to AppUtils, turning numbers into
 * strings where the caller expects text. For that reason AppConfig must already hold the app
 * Context before any Context-based method runs. getUrlQuery is the one method that reads the
 * GameActivityBase instance's launch intent instead.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cybelix.game.android.annotation.CalledByJNI;
import com.cybelix.game.android.utils.SecurityUtil;

import java.util.List;

@CalledByJNI
public class PhoneManager {

	static public String getDeviceId() {
		Context context = AppConfig.getInstance().getAppContext();
		return AppUtils.getDeviceId(context);
	}

	static public String getPhoneNumber() {
		return AppUtils.getSIMIMSI();
	}

	static public String getDeviceModel() {
		return AppUtils.getDeviceModel();
	}

	static public String getLanguage() {
		return AppUtils.getDeviceLanguage();
	}

	static public String getVersionName() {
		Context context = AppConfig.getInstance().getAppContext();
		return AppUtils.getVersionName(context);
	}
	
	/**
	 * The numeric version code comes back as its decimal string, so a code of 42 becomes "42".
	 */
	static public String getVersionCode(){
		Context context = AppConfig.getInstance().getAppContext();
		return String.valueOf(AppUtils.getVersionCode(context));
	}

	static public String getAndroidVersion() {
		return AppUtils.getAndroidVersion();
	}

	static public String getChannelId() {
		return CommonSettings.getSharedInstance().getChannelId();
	}

	/**
	 * Joins the width and height from AppUtils as "width*height"; for example, 1080 and 1920 give
	 * "1080*1920".
	 */
	static public String getResolution() {
		Context context = AppConfig.getInstance().getAppContext();
		int[] wh = AppUtils.getScreenWH(context);
		return String.format("%d*%d", wh[0], wh[1]);
	}

	static public long getAvailableInternalMemorySize() {
		return AppUtils.getAvailableInternalMemorySize();
	}

	static public long getTotalInternalMemorySize() {
		return AppUtils.getTotalInternalMemorySize();
	}

	static public long getProcessUsedMemory() {
		Context context = AppConfig.getInstance().getAppContext();
		return AppUtils.getProcessUsedMemory(context);
	}
	
	static public String getClientGUID(){
		return AppConfig.getInstance().getClientGUID();
	}
	
	static public String getAndroidId(){
		return AppConfig.getInstance().getAndroidIdHash();
	}
	
	/**
	 * The push token is the MD5 hash of the device id from getDeviceId, so it stays the same for
	 * as long as that id does.
	 */
	static public String getPushDeviceToken(){
		return SecurityUtil.md5Hash(getDeviceId());
	}
	
	static public String getPackageName(){
		return AppConfig.getInstance().getAppContext().getPackageName();
	}
	
	/**
	 * Vibration follows the "DeviceShake" setting, which counts as on when it was never set.
	 */
	static public void vibrate(){
		if(AppConfig.getInstance().getValue("DeviceShake", true)){
			Context context = AppConfig.getInstance().getAppContext();
			AppUtils.vibrate(context);
		}
	}
	
	/**
	 * Builds a throwaway ACTION_VIEW intent for the URL and asks the package manager which
	 * activities accept it as a default; one or more matches gives true.
	 */
	static public boolean canOpenAppByUrl(String url){
		PackageManager pm = AppConfig.getInstance().getAppContext().getPackageManager();
		Uri uri = Uri.parse(url);
		Intent tmpIntent = new Intent(Intent.ACTION_VIEW, uri);
		List<ResolveInfo> list = pm.queryIntentActivities(tmpIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * The suffix test is case-sensitive, so "game.apk" goes to the APK downloader, while
	 * "game.APK" or a link with a query after ".apk" opens in the browser.
	 */
	static public void openUrl(String url){
		Context context = AppConfig.getInstance().getAppContext();
		if(url.endsWith(".apk"))
			ApkDownloader.downloadApk(context, url);
		else
			AppUtils.openBrowser(context, url);
	}
	
	static public String getUrlQuery(){
		Intent intent = GameActivityBase.getInstance().getIntent();  
        Uri uri = intent.getData();
        if (uri != null && uri.getQuery() != null) {  
            return  uri.getQuery();
        }else{
        	return "";
        }		
	}
	
	static public String getNetworkTypeName(){
		Context context = AppConfig.getInstance().getAppContext();
        return AppUtils.getNetworkTypeName(context);
	}
	
	static public String getOperatorName(){
		return AppUtils.getOperatorName();
	}
	
	static public String getAppName(){
		Context context = AppConfig.getInstance().getAppContext();
		 return  AppUtils.getAppName(context);
	}
	
	static public String getShopItemFilter(){
		return CommonSettings.getSharedInstance().getShopItemFilter();
	}
	
	static public String getIpAddress() {
		Context context = AppConfig.getInstance().getAppContext();
		return AppUtils.getIpAddress(context);
	}
	
	static public String getLocalMacAddress() {
		Context context = AppConfig.getInstance().getAppContext();
		return AppUtils.getLocalMacAddress(context);
	}
	
	static public boolean isPackageInstalled(String packageName){
		Context context = AppConfig.getInstance().getAppContext();
		return AppUtils.isPackageInstalled(context, packageName);
	}
	
	static public int getDefaultLanguage(){
		return CommonSettings.getSharedInstance().getDefaultLanguage();
	}
	
	static public String getIniLanguage(){
		return CommonSettings.getSharedInstance().getLanguage();
	}

	public static String getApkChannelId() {
		return  CommonSettings.getSharedInstance().getApkChannelId();
	}
	
	static public String getGameFilter(){
		return CommonSettings.getSharedInstance().getGameFilter();
	}
		
	static public void openAppPageInMarket(String pkgName){
		AppUtils.openAppPageInMarket(pkgName);
	}
	
	static public void startRunAnotherApp(String pkgName){
		AppUtils.startRunAnotherApp(pkgName);
	}
	
	static public String getDeviceType(){
		Context context = AppConfig.getInstance().getAppContext();
		return AppUtils.getDeviceType(context);
	}
}
