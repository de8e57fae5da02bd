/*
 * Holds a market's url, display name and tag as public fields.
 */
package com.qihoo.stats;

public class MarketInfo {
	
	public String url ;
	public String name;
	public String tag;

	MarketInfo(String url,String name,String tag){
		this.url = url;
		this.name = name;
		this.tag = tag;
		
	}
	
}
