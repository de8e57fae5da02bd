package com.qihoo.weibo.activitys;

import android.view.View;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.AccountHolder;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.User;

/**
 * Looks at the account holder's primary user. One followed by the signed-in user sets the shared
 * followed flag; otherwise the sync checkbox is shown.
 */
class ShareBlogCheckCallback implements RequestCallback {
    final ShareBlogActivity activity;

    ShareBlogCheckCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Model model) {
        User user = ((AccountHolder) model).getPrimary();
        if (user != null && user.isFollowedBy()) {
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
