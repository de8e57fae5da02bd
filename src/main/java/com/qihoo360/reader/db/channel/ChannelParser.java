/*
 * Turns a channel JSON reply into a ChannelResponse whose entries and topEntries are CachedArticle
 * objects. parse marks every article as downloaded, while parseChannel lets the caller choose. Any
 * exception is logged and the partly filled response is still returned.
 */
package com.qihoo360.reader.db.channel;

import com.qihoo360.reader.db.ChannelResponse;
import com.qihoo360.reader.parse.JsonHelper;
import com.qihoo360.reader.parse.JsonParser;
import com.qihoo360.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ChannelParser extends JsonParser {
	
	private CachedArticle parseArticle(boolean downloaded, JSONArray ja, int index) {
		CachedArticle article = new CachedArticle();
		// A null item yields an article with contentId 0 and empty strings. An item that is not an
		// object throws at this cast, which parseChannel catches.
		JSONObject jo = (JSONObject) ja.opt(index);
		article.contentId = JsonHelper.getLong(jo, "contentid");
		article.title = JsonHelper.getString(jo, "title");
		article.description = JsonHelper.getString(jo, "description");
		article.images = JsonHelper.getString(jo, "images360");
		// pubdate is read as an int and widened to long.
		article.pubDate = JsonHelper.getInt(jo, "pubdate");
		article.link = JsonHelper.getString(jo, "link");
		article.author = JsonHelper.getString(jo, "author");
		article.downloaded = downloaded;
		
		return article;
	}
	
	public Object parseChannel(String jsonStr, boolean finished) {
		ChannelResponse channelResult = new ChannelResponse();
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// Unlike the JsonHelper calls, getInt throws when response is absent. A reply without
			// it leaves entries and topEntries null, and getEntries then returns an empty list.
			channelResult.response = jo.getInt("response");
			channelResult.channel = JsonHelper.getString(jo, "channel");
			channelResult.number = JsonHelper.getInt(jo, "number");
			
			JSONArray ja = JsonHelper.getJSONArray(jo, "entry");
			List entries = new ArrayList();
			for (int i = 0; i < ja.length(); i++) {
				CachedArticle article = parseArticle(finished, ja, i);
				entries.add(article);
			}
			channelResult.entries = entries;
			
			// A missing top_entry gives an empty array, so topEntries becomes an empty list.
			ja = JsonHelper.getJSONArray(jo, "top_entry");
			List topEntries = new ArrayList();
			for (int i = 0; i < ja.length(); i++) {
				CachedArticle article = parseArticle(finished, ja, i);
				topEntries.add(article);
			}
			channelResult.topEntries = topEntries;
		} catch (Exception e) {
			LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
		}
		
		return channelResult;
	}
	
	@Override
	public Object parse(String jsonStr) {
		return parseChannel(jsonStr, true);
	}
	
}
