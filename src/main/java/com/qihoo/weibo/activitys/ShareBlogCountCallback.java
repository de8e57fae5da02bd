/*
 * Receives the share-counts answer, which requestShareCounts parses as a list, and updates the
 * share screen it was built with.
 */
package com.qihoo.weibo.activitys;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.ExtendedUrl;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.ModelList;

/**
 * Shows the click count from the first ExtendedUrl. Loading is dismissed first whatever the
 * result.
 */
class ShareBlogCountCallback implements RequestCallback {
    final ShareBlogActivity activity;

    ShareBlogCountCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Model model) {
        activity.dismissLoading();
        // The cast relies on the list parser's result; a null model throws here, after loading is
        // already dismissed.
        ModelList urls = (ModelList) model;
        // An empty list leaves the count display as it was.
        if (urls.size() > 0) {
            ExtendedUrl url = (ExtendedUrl) urls.get(0);
            // A zero count leaves the count display untouched.
            if (url.getClickCount() > 0) {
                activity.showCount(url.getClickCount());
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissLoading();
        // Failures only dismiss loading and log; the screen shows no error.
        e.printStackTrace();
    }
}
