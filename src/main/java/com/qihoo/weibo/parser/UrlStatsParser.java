/*
 * Builds an ExtendedUrl from one URL statistics object, with the short and long URLs required.
 */
package com.qihoo.weibo.parser;

import com.qihoo.weibo.model.ExtendedUrl;
import com.qihoo.weibo.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlStatsParser extends BaseParser {

    @Override
    protected Model parseItem(JSONObject json) throws JSONException {
        return parseUrlStats(json);
    }

    /**
     * Extract ExtendedUrl from a JSONObject
     */
    protected ExtendedUrl parseUrlStats(JSONObject object) throws JSONException {
        ExtendedUrl extUrl = new ExtendedUrl();
        // A missing URL key throws JSONException, which parseObject turns into ParseException; the
        // count keys are read only when present and not JSON null.
        extUrl.setShortUrl(object.getString("url_short"));
        extUrl.setLongUrl(object.getString("url_long"));
        if (!object.isNull("comment_counts")) {
            extUrl.setClickCount(object.getInt("comment_counts"));
        }
        if (!object.isNull("share_counts")) {
            extUrl.setClickCount(object.getInt("share_counts"));
        }
        return extUrl;
    }
}
