package com.qihoo.weibo.model;

import android.util.Log;

public class ShortUrl implements Model {
    private String shortUrl;
    private String longUrl;
    private int count;
    private boolean flag;

    public String getShortUrl() {
        return shortUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setShortUrl(String shortUrl) {
        Log.e("Weibo", "shortUrl=" + shortUrl);
        this.shortUrl = shortUrl;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setLongUrl(String longUrl) {
        Log.e("Weibo", "longUrl=" + longUrl);
        this.longUrl = longUrl;
    }
}
