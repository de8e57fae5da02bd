/*
 * Data holder for a short and long URL pair plus a type and a result flag, of which only the short
 * URL can be read back.
 */
package com.qihoo.weibo.model;

import android.util.Log;

public class ShortUrl implements Model {
    private String shortUrl;
    private String longUrl;
    private int type;
    private boolean result;

    public String getShortUrl() {
        return shortUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Each URL setter logs the incoming value at error level under the Weibo tag before storing
     * it.
     */
    public void setShortUrl(String shortUrl) {
        Log.e("Weibo", "shortUrl=" + shortUrl);
        this.shortUrl = shortUrl;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setLongUrl(String longUrl) {
        Log.e("Weibo", "longUrl=" + longUrl);
        this.longUrl = longUrl;
    }
}
