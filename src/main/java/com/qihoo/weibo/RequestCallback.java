/*
 * One of the two methods runs per request; list answers arrive as a ModelList passed as a Model.
 */
package com.qihoo.weibo;

import com.qihoo.weibo.model.Model;

/**
 * The answer to a WeiboClient request, on the main thread.
 */
public interface RequestCallback {
    void onSuccess(Model model);

    void onFailure(Exception e);
}
