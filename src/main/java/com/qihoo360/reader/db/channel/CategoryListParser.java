/*
 * Turns a JSON body into an EntryResponse carrying the response code, the version and one
 * ChannelArticles per category, each holding ArticleCache items built from that category's
 * entries. Parsing runs top-down in a single pass. A JSONException is logged and not rethrown, so
 * the caller still gets the response as filled so far, possibly with entries never assigned.
 */
package com.qihoo360.reader.db.channel;

import com.qihoo360.reader.db.ChannelArticles;
import com.qihoo360.reader.db.EntryResponse;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.parse.JsonHelper;
import com.qihoo360.reader.parse.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CategoryListParser extends JsonParser {

    @Override
    public Object parse(String body) {
        EntryResponse response = new EntryResponse();
        try {
            JSONObject _response = new JSONObject(body);
            response.response = JsonHelper.getInt(_response, "response");
            response.version = JsonHelper.getString(_response, "version");

            JSONArray categories = JsonHelper.getJSONArray(_response, "category");

            List<ChannelArticles> entries = new ArrayList<ChannelArticles>();
            for (int i = 0; i < categories.length(); i++) {
                ChannelArticles entry = new ChannelArticles();

                // Each category object gives the category name and the ArticleCache list for its
                // "entry" array.
                JSONObject category = (JSONObject) categories.opt(i);
                entry.category = JsonHelper.getString(category, "category");
                JSONArray _entries = JsonHelper.getJSONArray(category, "entry");
                List<ArticleCache> articles = new ArrayList<ArticleCache>();
                for (int j = 0; j < _entries.length(); j++) {
                    ArticleCache art = new ArticleCache();
                    JSONObject _entry = (JSONObject) _entries.opt(j);
                    // A null entry still adds an empty ArticleCache, so the list keeps the same
                    // positions as the JSON array.
                    if (_entry != null) {
                        // The entry's "channel" becomes the key and its "desc" becomes the name.
                        art.key = JsonHelper.getString(_entry, "channel");
                        art.title = JsonHelper.getString(_entry, "title");
                        art.name = JsonHelper.getString(_entry, "desc");
                    }

                    articles.add(art);
                }
                entry.articles = articles;

                entries.add(entry);
            }
            // Entries are assigned only after every category parsed, so an exception mid-loop
            // leaves them unset.
            response.entries = entries;

        } catch (JSONException e) {
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }

        return response;
    }

}
