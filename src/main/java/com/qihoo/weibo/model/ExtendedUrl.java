/*
 * A ShortUrl that also carries a click count, stored and returned unchanged.
 */
package com.qihoo.weibo.model;

public class ExtendedUrl extends ShortUrl {
    private int clickCount;

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
