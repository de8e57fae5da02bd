package com.qihoo.weibo.activitys;

import android.view.View;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.AccountHolder;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.Post;

/**
 * Looks at the account holder's primary post. A visible one sets the shared followed flag;
 * otherwise the sync checkbox is shown.
 */
class ShareBlogCheckCallback implements RequestCallback {
    final ShareBlogActivity activity;

    ShareBlogCheckCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Model model) {
        Post post = ((AccountHolder) model).getPrimary();
        if (post != null && post.isVisible()) {
            // followed is static, so every ShareBlogActivity instance sees it.
            ShareBlogActivity.followed = true;
        } else {
            activity.syncCheckBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }
}
