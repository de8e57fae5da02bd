/*
 * Stand-in for the weibo API client library's exception, which can't be had here: an API error
 * with the error code the server answered.
 */
package com.weiboapi.net;

public class WeiboException extends Exception {
    private final int errorCode;

    public WeiboException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
