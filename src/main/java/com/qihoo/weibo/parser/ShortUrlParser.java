/*
 * Builds a ShortUrl from one object, with the short and long URLs required and type and result
 * optional.
 */
package com.qihoo.weibo.parser;

import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.ShortUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortUrlParser extends BaseParser {

    @Override
    protected Model parseItem(JSONObject json) throws JSONException {
        return parseShortUrl(json);
    }

    /**
     * Extract ShortUrl from a JSONObject
     */
    protected ShortUrl parseShortUrl(JSONObject object) throws JSONException {
        ShortUrl shortUrl = new ShortUrl();
        shortUrl.setShortUrl(object.getString("url_short"));
        shortUrl.setLongUrl(object.getString("url_long"));

        // An absent or JSON-null "type" or "result" is skipped, leaving the model's default value.
        if (!object.isNull("type")) {
            shortUrl.setType(object.getInt("type"));
        }

        if (!object.isNull("result")) {
            shortUrl.setResult(object.getBoolean("result"));
        }

        return shortUrl;

    }

}
