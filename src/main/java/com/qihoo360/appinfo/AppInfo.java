/*
 * Process-wide static store for app settings. init must run first: it keeps the Context, opens the
 * private preferences behind every traffic and id getter, reads the version name, captures the
 * WebView user agent and checks the monthly traffic reset. Traffic is a running byte total in
 * preferences that is zeroed whenever the stored year-month key differs from the current one.
 */
package com.qihoo360.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.Calendar;

public class AppInfo {
	private static Context context = null;
	private static String userAgent;
	private static SharedPreferences prefs;
	private static String versionName;
	public static int minWidth = 480;
	public static int maxWidth = 800;
	public static int minImageWidth = minWidth;
	public static int maxImageWidth = maxWidth;
	public static String imageQuality = "NORMAL";
	public static boolean enabled = true;
	private static Object syncLock = new Object();
	private static String sessionId = null;
	private static final long[] sizeLimits;
	private static final int[] sizeShifts;
	private static final String[] sizeUnits;
	
	
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Order matters: the context must be set before getSharedPreferences, and prefs before
	 * resetTrafficIfNewMonth reads it; a WebView is built only to read its default user agent
	 * string.
	 */
	public static void init(Context app) {
		context = app;
		setPrefs(getContext().getSharedPreferences("ids", Context.MODE_PRIVATE));

		loadVersionName();

		WebView webView = new WebView(app);
		userAgent = webView.getSettings().getUserAgentString();
		resetTrafficIfNewMonth();
	}
	

	
	
	public static void addTraffic(int b) {
		// Locking on prefs keeps concurrent callers from losing an update between reading the
		// total and committing the new one; commit writes synchronously.
		synchronized (prefs) {
			long traffic = getTrafficBytes() + b;
			prefs.edit().putLong("traffic", traffic).commit();
		}
	}

	private static void setPrefs(SharedPreferences value) {
		AppInfo.prefs = value;
	}
	
	public static String getNetworkExtraInfo() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? null : info.getExtraInfo();
	}

	private static void loadVersionName() {
		try {
			versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to a fixed version string when the package lookup fails or reports no name.
		if (versionName == null)
			versionName = "1.5.0.0.05000";
	}

	public static int getMaxImageWidth() {
		return maxImageWidth;
	}

	public static int getMinImageWidth() {
		return minImageWidth;
	}

	public static String getDeviceType() {
		return prefs.getString("x-device", "UntrustedPhone");
	}

	public static String getVersionName() {
		return versionName;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static int getQualityLevel() {
		// When disabled the level is always 3; otherwise HIGH gives 0, NORMAL gives 1 and any
		// other value, including null, gives 2.
		if (!enabled)
			return 3;
		return "HIGH".equals(imageQuality) ? 0 : ("NORMAL".equals(imageQuality) ? 1 : 2);
	}

	public static String getSessionId() {
		synchronized (syncLock) {
			// A null session id is reported as an empty string.
			return sessionId == null ? "" : sessionId;
		}
	}

	public static String getCid() {
		return prefs.getString("cid", "");
	}

	public static String getUid() {
		return prefs.getString("uid", "");
	}

	public static long getTrafficBytes() {
		return prefs.getLong("traffic", 0L);
	}

	public static void resetTraffic() {
		prefs.edit().putLong("traffic", 0L).commit();
	}

	public static void resetTrafficIfNewMonth() {
		Calendar date = Calendar.getInstance();
		int month = date.get(Calendar.MONTH);
		int year = date.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the key is the year times 100 plus 0 to 11; a first run
		// reads the default 0 and therefore resets.
		int value = year * 100 + month;
		int last = prefs.getInt("traffic_cleared_month", 0);
		if (value != last) {
			prefs.edit().putInt("traffic_cleared_month", value).commit();
			resetTraffic();
		}
	}

	static {
		// Parallel tables: index i pairs a byte limit with a shift count and a unit label, from
		// 1024 with shift 0 and B up to the long maximum with shift 40 and T.
		sizeLimits = (new long[] { 1024L, 0x100000L, 0x40000000L, 0x10000000000L, 0x7fffffffffffffffL });
		sizeShifts = (new int[] { 0, 10, 20, 30, 40 });
		sizeUnits = (new String[] { "B", "K", "M", "G", "T" });
	}

}
