/*
 * Static helpers that read device state through system services and system settings, and set a
 * window's brightness. applyBrightness combines isAutoBrightness, the profile presets, the app's
 * saved level and getSystemBrightness into the window's 0 to 1 brightness. scanMediaFile connects
 * a media scanner with a MediaScanClient for one file path.
 */
package com.qihoo360.reader.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.screen.ScreenProfile;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.ReaderApplication;

public class DeviceUtils {
	
	/**
	 * Holds the most recent scanner connection; each scanMediaFile call replaces it.
	 */
	static MediaScannerConnection scanner = null;

	static public void scanMediaFile(String filePath) {
		MediaScanClient client = new MediaScanClient(filePath);
		scanner = new MediaScannerConnection(ReaderApplication.getContext(),client);
		scanner.connect();
	}

	/**
	 * Returns null when the Wi-Fi lookup throws, after logging the error.
	 */
	public static String getMacAddress(Context context) {
		String addr = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			addr = wifiManager.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			LogUtils.logError(DeviceUtils.class, LogUtils.stackTraceToString(e));
		}
		return addr;
	}
	
	public static String getDeviceId(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static boolean isScreenOn(Context context) {
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	/**
	 * Returns false when the brightness-mode setting is not found.
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		boolean autoBrightness = false;
		try {
			autoBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return autoBrightness;
	}

	public static int getSystemBrightness(ContentResolver aContentResolver) {
		// Fallback on the 0 to 255 scale, used when the system brightness setting is missing.
		int defVal = 150;
		try {
			defVal = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return defVal;
	}
	
	/**
	 * Does nothing under automatic brightness. A reset picks 0.8, 0.01 or 0.2 from the screen
	 * profile; otherwise the level comes from the app settings, or from the system when the app
	 * has none.
	 */
	public static void applyBrightness(Activity activity, boolean resetToDefault) {
		ContentResolver aContentResolver = activity.getContentResolver();
		if(isAutoBrightness(aContentResolver))
			return;
		Window window = activity.getWindow();	
		WindowManager.LayoutParams winParams = window.getAttributes();
		if(resetToDefault) {
			if (ScreenProfile.prefersHighBrightness())
				winParams.screenBrightness = 0.8f;
			else if (ScreenProfile.prefersLowBrightness())
				winParams.screenBrightness = 0.01f;
			else
				winParams.screenBrightness = 0.2f;
		} else {
			// -1 means no level saved in the app settings
			int level = AppSettings.getBrightnessLevel(activity);
			if (level == -1) {
				level = getSystemBrightness(activity.getContentResolver());
			}
			// A level of 0 is raised to 10, about 0.039 after scaling, so the window is never set
			// fully dark.
			if (level == 0) {
				level = 10;
			}
			// Scales 0 to 255 into 0 to 1; for example a level of 128 gives about 0.502.
			winParams.screenBrightness = level / 255.0f;
		}
		window.setAttributes(winParams);
	}
	
	/**
	 * Returns (0, 0) when the window manager or default display is unavailable.
	 */
	public static Point getScreenSize(Context context) {
		Point p = new Point();
		int width = 0;
		int height = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			if (display != null) {
				width = display.getWidth();
				height = display.getHeight();
				p.set(width, height);
			}
		}
		return p;
	}
	
}
