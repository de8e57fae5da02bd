/*
 * Gathers device and app details for stats reporting: version, platform, device id, MAC address,
 * model and screen size. init must run first, because it stores the Context that getScreenSize and
 * the periodic task need, fills the static version fields, derives the device key and loads the
 * channel id. It then registers UxDataReporter with the shared TaskScheduler, which reads these
 * values back through the getters when it builds its request parameters.
 */
package com.qihoo.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.qihoo.util.SignatureUtil;
import com.qihoo.scheduler.TaskScheduler;
import com.qihoo360.reader.util.LogUtils;

import java.util.HashMap;

public class DeviceInfo {
	
	private HashMap extras = new HashMap();
	
	
	private Context context;

	public static final String TAG = DeviceInfo.class.getSimpleName();

	private static DeviceInfo instance = null;
	private static int versionCode = 0;
	private static String versionName = "";
	private static String platform = "";
	private static String product = "";
	private static String imei =""; 
	private static String deviceKey = "";
	
	public static DeviceInfo getInstance(){
		if(instance == null){
			instance = new DeviceInfo();
		}
		return instance;
	}

	/**
	 * Once a non-empty id has been read, it is cached in the static imei field and later calls
	 * skip the telephony lookup; on failure or no service it returns the empty string.
	 */
	public static String getDeviceId(Context context){
		// get from system. 
		if(!TextUtils.isEmpty(imei))
			return imei;
		
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if (telephonyManager != null) {
    		try {
    			if(telephonyManager.getDeviceId()!=null){
    				imei = telephonyManager.getDeviceId();
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return imei;
	}

	
	/**
	 * Returns the empty string when Wi-Fi info is absent or any exception is thrown, so callers
	 * can concatenate the result without a null check.
	 */
	public static String getMacAddress(Context context){
		try {
			WifiManager myWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
			if(myWifiInfo != null && myWifiInfo.getMacAddress() !=null)
				return myWifiInfo.getMacAddress();
			else
				return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private void startPeriodicTask(){
		TaskScheduler mTaskScheduler = TaskScheduler.getInstance();
		mTaskScheduler.putTask(UxDataReporter.TAG, new UxDataReporter(context), true);
		
		LogUtils.logDebug(TAG, "--------- start preiodic task successful ---------");
	}
	

	
	
	/**
	 * Order matters: the device key needs getDeviceId and getMacAddress, and startPeriodicTask
	 * needs this.context set, since the reporter is built with it.
	 */
	public void init(Context context){
		this.context = context;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// These are static fields written through this, so each init call overwrites the
			// values shared by every caller.
			this.versionCode = info.versionCode;
			this.versionName = info.versionName;
			
			
		} catch (Exception e) {
			// version info stays at its defaults
		}

		this.platform = "apad7";
		this.product = "apad"; 
		
		// The key is a signature of the device id followed by the MAC address, each part being
		// empty rather than null when unavailable.
		deviceKey = SignatureUtil.sign(getDeviceId(context)+getMacAddress(context));
		ChannelManager.getInstance().loadChannelId(context);
		
		// Registered with manual set to true, so the scheduler queues a first check after its poll
		// delay; a repeated init replaces the earlier reporter under the same tag.
		startPeriodicTask();
		
	}
	

	public int getVersionCode(){
		return versionCode;
	}
	public String getVersionName(){
		return versionName;
	}
	
	
	public String getChannelId(){
		return ChannelManager.getInstance().getChannelId();
	}


	public String getDeviceKey(){
		return deviceKey;
	}
	
	public String getPlatform(){
		return platform;
	}

	public String getOsVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	public String getModel(){
		return android.os.Build.MODEL;
	}
	

	/**
	 * Always puts the longer side first, so a 800 by 1280 display gives "1280*800" in either
	 * orientation.
	 */
	public String getScreenSize(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics ();
		Display display = wm.getDefaultDisplay(); 
		display.getMetrics(outMetrics);
		if(outMetrics.heightPixels > outMetrics.widthPixels){
			return outMetrics.heightPixels+"*"+outMetrics.widthPixels;
		}else{
			return outMetrics.widthPixels+"*"+outMetrics.heightPixels;
		}
	}

}
