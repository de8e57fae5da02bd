/*
 * Daily PeriodicTask that uploads usage statistics. When the network is up, run triggers the extra
 * reporter and then uploadReports, which sends either one basic request with device parameters or,
 * if statistics exist, one request per encrypted chunk built by buildReportList and
 * buildUploadUrls. The last run time kept in shared preferences drives getNextRunTime, and run
 * always marks itself succeeded, so the scheduler reschedules from that time rather than after its
 * failure retry delay.
 */
package com.qihoo.stats;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.qihoo.util.DataEncryptor;
import com.qihoo.util.HostOverrides;
import com.qihoo.hip.StatisticsManager;
import com.qihoo.scheduler.PeriodicTask;
import com.qihoo360.extra.report.ExtraReporter;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UxDataReporter  implements PeriodicTask {
	
	public static String TAG = UxDataReporter.class.getSimpleName();
	
	/**
	 * Device parameters are built once per process and reused for every later request.
	 */
	private static String paramCache = null;

	private static String reportUrl = "127.0.0.1";
	
	private boolean succeeded = false;

	private Context context;
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
	 */
	private int intervalMillis = 24 * 3600 * 1000;

	public UxDataReporter(Context context) {
		this.context = context;
		reportUrl = "http://stats.example/s.htm";
	}

	private static String buildParams(String uuid) {
		try {
			
			// the device part is built once and then cached
			if(TextUtils.isEmpty(paramCache)){
				paramCache = "";
				
				paramCache += "vern="+URLEncoder.encode(DeviceInfo.getInstance().getVersionName())+"&"; 
				paramCache += "verc="+DeviceInfo.getInstance().getVersionCode()+"&";
				paramCache += "plat="+URLEncoder.encode(DeviceInfo.getInstance().getPlatform())+"&";
				paramCache += "osver="+URLEncoder.encode(DeviceInfo.getInstance().getOsVersion())+"&";
				paramCache += "mdl="+URLEncoder.encode(DeviceInfo.getInstance().getModel())+"&";
				paramCache += "dip="+URLEncoder.encode(DeviceInfo.getInstance().getScreenSize())+"&";
				paramCache += "chl="+URLEncoder.encode(DeviceInfo.getInstance().getChannelId())+"&";
				// The device key is appended without URL encoding, unlike the other values.
				paramCache += "cm="+DeviceInfo.getInstance().getDeviceKey();

			}
			
			String params = "";
			params += "urv="+"1"+"&"; 
			// A null uuid, as in the basic request, is written as the text "null".
			params += "urt="+uuid+"&";
			
			return params + paramCache ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	

	private void saveLastRunTime(long currentTime){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("PeriodicTask_UXDATA_REPORTOR_LAST_RUN_TIME", currentTime).commit();
	}
	
	private long getLastRunTime(){
		long lastTime = 0;
		try {
			lastTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("PeriodicTask_UXDATA_REPORTOR_LAST_RUN_TIME", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastTime;
	}
	
	/**
	 * Turns the per-date counters into strings of the form "date-<date>,key-value_key-value"; a
	 * date with many keys is split into several strings once a chunk passes 1900 characters, each
	 * chunk repeating the date prefix.
	 */
	private List buildReportList(){
		Hashtable hStatsData = StatisticsManager.getInstance().getStatistics(context);
		
		List list = new ArrayList();
		
		if(hStatsData == null)
			return list;
		
		Enumeration eDate = hStatsData.keys();
		while (eDate.hasMoreElements()) {
			
			String date = (String) eDate.nextElement();
			String strTemp = "date-" + date + ",";

			Hashtable hKey = (Hashtable) hStatsData.get(date);

			if(hKey == null)
				continue;
				
			Enumeration eKey = hKey.keys();
			String s = "";
			while (eKey.hasMoreElements()) {
				
				String key = (String) eKey.nextElement();
				
				Integer value = (Integer) hKey.get(key);
				String eachstat = key + "-" + value.intValue();
				if (!s.equals(""))
					s += "_" + eachstat;
				else
					s += eachstat;

				// The check runs after appending, so a chunk can end slightly over 1900
				// characters.
				if (s.length() > 1900) {
					list.add(strTemp+s);
					s = "";
				}
			}

			if(!TextUtils.isEmpty(s))
				list.add(strTemp+s);
		}

		return list;
	}
	
	
	
    private static String getReportUrl(){
    	return reportUrl;
    }

	@Override
	public long getNextRunTime() {
		long lastTime = getLastRunTime();
		// Rounds the last run down to a multiple of the interval and adds one interval: a last run
		// at 90,000,000 gives 90,000,000 - 3,600,000 + 86,400,000 = 172,800,000. With no saved
		// time this yields 86,400,000, long past, so the task counts as due at once.
		return (lastTime -lastTime%intervalMillis+intervalMillis);
	}

	@Override
	public void run() {
		succeeded = false;

		LogUtils.logDebug(TAG, "-------- UXData Reportor is Posted --------");
		if (NetUtil.isNetworkAvailable()) {
			ExtraReporter.getInstance().report(context);

			// hip report
			uploadReports();
		}
		// The run time is saved and success is set even without a network or when uploads fail, so
		// the next attempt waits for the next interval boundary.
		saveLastRunTime(new java.util.Date().getTime());
		succeeded = true;
	}
	
	@Override
	public boolean isSucceeded() {
		return succeeded;
	}
	
	
	public void uploadReports() {
		try {
			
			boolean reported = false;

			// With no statistics, only the basic request is sent, and it counts as reported
			// whatever status comes back.
			if (!StatisticsManager.getInstance().hasStatistics()) {
				// common request
				String paramater = buildParams(null);
				String urls = getReportUrl()+"?"+paramater;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = HostOverrides.buildRequest(context, urls);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int res = httpResponse.getStatusLine().getStatusCode();

				LogUtils.logDebug(TAG, "basic info,resp:" + res + "," + urls);

				// the basic request counts as sent whatever the response code
				reported = true;
				httpClient.getConnectionManager().shutdown();

			} else {
				
				//hip request
				HttpClient httpClient = new DefaultHttpClient();
				List urllist = buildUploadUrls();
				
				Iterator iterator = urllist.iterator();
				
				while(iterator.hasNext()) {
					String url = (String) iterator.next(); 

					HttpGet httpGet = HostOverrides.buildRequest(context, url);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					
					int res = httpResponse.getStatusLine().getStatusCode();
					// The client takes the next request only once this response is released.
					EntityUtils.consume(httpResponse.getEntity());
					// A single 200 response among several requests is enough to mark the whole
					// batch as reported.
					if (HttpStatus.SC_OK == res) {
						reported = true;
					}
					LogUtils.logDebug(TAG, "user hip,resp:" + res + "," + url);
							
				}
				httpClient.getConnectionManager().shutdown();
			}

			// An exception in any request skips this step, so the statistics stay for the next
			// run.
			if (reported) {
				StatisticsManager.getInstance().saveStatistics(context, null);
				LogUtils.logDebug(TAG, "Clean hip database");
			}

		} catch (Exception e) {
			LogUtils.logDebug(TAG, "Exception " + e.getMessage());
		}
	}
	
	public List buildUploadUrls(){
		List uparray = new ArrayList();
		
		String paramater;
		String urls;
		try {
			paramater = buildParams("hipt");
			// Every upload URL shares this prefix and ends with an empty hip parameter that the
			// encrypted chunk fills.
			urls = getReportUrl()+"?"+paramater+"&hip=";
		} catch (Exception e) {
			e.printStackTrace();
			urls ="";
		}
		
		if(!TextUtils.isEmpty(urls)){
			// hip request
			List list = buildReportList();
			
			for (Iterator it = list.iterator(); it.hasNext();) {
				String hipData = (String) it.next();

				// Chunks that fail to encrypt are dropped from the list while the rest are still
				// sent.
				if(!TextUtils.isEmpty(hipData)){
					try {
						String encrypData = DataEncryptor.encrypt(hipData);
						String url = urls + encrypData;
						uparray.add(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
							
			}
		}
		
		
		return uparray;
	}
	

}
