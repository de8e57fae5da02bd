/*
 * Takes the result of a URL shortening request. When the first entry has a non-empty short URL, it
 * asks the activity for that URL's share count and swaps the keyword placeholder in the editor for
 * the short URL. An empty list or an empty short URL ends the wait by dismissing loading, and so
 * does a failure.
 */
package com.qihoo.weibo.activitys;

import android.text.TextUtils;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.ModelList;
import com.qihoo.weibo.model.ShortUrl;
import com.qihoo360.reader.util.LogUtils;

/**
 * Replaces keyword in the editor with the first short URL returned and fetches its share count.
 */
class ShareBlogShortUrlCallback implements RequestCallback {
    final ShareBlogActivity activity;
    final String keyword;

    ShareBlogShortUrlCallback(ShareBlogActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(Model model) {
        ModelList urls = (ModelList) model;
        if (urls.size() > 0) {
            ShortUrl url = (ShortUrl) urls.get(0);
            final String shortUrl = url.getShortUrl();
            if ( !TextUtils.isEmpty(shortUrl) ) {
                activity.fetchShareCount(shortUrl);
                LogUtils.logError("info", "---------long url:" + activity.contentUrl);
                LogUtils.logError("info", "---------short url:" + shortUrl);
                String content = activity.contentEdit.getText().toString();
                if ( content.contains(keyword) ) {
                    // String.replace swaps every occurrence, so a keyword that appears twice
                    // becomes the short URL twice; if the user has removed the keyword, the editor
                    // is left unchanged.
                    activity.contentEdit.setText(content.replace(keyword, shortUrl));
                }
                // Only logs what the sent text would look like with the long URL shortened;
                // activity.content itself is not changed.
                if (activity.content.contains(activity.contentUrl)) {
                    LogUtils.logError("info", "---------send url:" + activity.content.replace(activity.contentUrl, url.getShortUrl()));
                }
                // Returning here skips dismissLoading, so on this path the loading view stays up
                // after this callback.
                return;
            }
        }
        activity.dismissLoading();
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissLoading();
        e.printStackTrace();
    }
}
