/*
 * Resolves and keeps the app's channel id, first from default shared preferences and otherwise
 * from a packaged asset, and holds a static table of market entries. The id is kept in a static
 * field, so getChannelId only returns a value after loadChannelId has run with a Context.
 */
package com.qihoo.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ChannelManager {
	
	private static HashMap markets;
	static {
		// Maps id strings to MarketInfo entries whose tag is always null.
		markets = new HashMap();
		markets.put("200211",new MarketInfo("http://d.91.com","安卓网",null)); // 91
		markets.put("200202",new MarketInfo("http://m.anzhi.com/360/index.php","安智市场",null)); // anzhi
		markets.put("200209",new MarketInfo("http://3g.gfan.com/index.php?/index/ys","机锋市场",null));  // gfan
		markets.put("200214",new MarketInfo("http://m.appchina.com/?ref=8200","应用汇",null));  // appchina
	}

	private ChannelManager() {
		
	}
	
	private static ChannelManager instance = null;
	public static ChannelManager getInstance(){
		if(instance == null){
			instance = new ChannelManager();
		}
		return instance;
	}
	
	private static String channelId = null;
	public void loadChannelId(Context context){
    	SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
		channelId = config.getString("channel_id", null);
		// With no stored id, a built-in default is used unless the cid.dat asset gives one, and
		// the result is committed so later calls take the preference path.
		if(TextUtils.isEmpty(channelId)){
			channelId = "10000002";
			
			InputStream in = null;
			BufferedReader br = null;
			InputStreamReader isr = null;
			try{
				in = context.getAssets().open("cid.dat");
				isr = new InputStreamReader(in, "utf-8");
				br =  new BufferedReader(isr);
				String cid = br.readLine();
				// A missing or whitespace-only first line keeps the default id.
				if(cid != null && !TextUtils.isEmpty(cid.trim())){
					channelId = cid.trim();
				}
			}catch(Exception e){
			}finally{
				try{
					in.close();
				}catch(Exception ee){
					
				}
			}
			
			config.edit().putString("channel_id", channelId).commit();
		}
	
	}
	/**
	 * Null until loadChannelId has been called.
	 */
	public String getChannelId(){
		return channelId;
	}
	
}
