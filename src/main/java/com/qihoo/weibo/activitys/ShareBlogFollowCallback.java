package com.qihoo.weibo.activitys;

import android.view.View;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.Post;

/**
 * Any non-null post counts as followed. INVISIBLE hides the sync checkbox but keeps its layout
 * space, unlike GONE.
 */
class ShareBlogFollowCallback implements RequestCallback {
    final ShareBlogActivity activity;

    ShareBlogFollowCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Model model) {
        Post post = (Post) model;
        if ( post != null ) {
            ShareBlogActivity.followed = true;
            activity.syncCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }
}
