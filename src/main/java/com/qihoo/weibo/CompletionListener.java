/*
 * login calls onSuccess after saving the session and onFailure on an error from the sign-in SDK.
 */
package com.qihoo.weibo;

/**
 * The end of a sign-in, on the main thread.
 */
public interface CompletionListener {
    void onSuccess();

    void onFailure();
}
