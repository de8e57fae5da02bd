/*
 * Answer to requestFollow, updating the share screen it was built with.
 */
package com.qihoo.weibo.activitys;

import android.view.View;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.Model;
import com.qihoo.weibo.model.User;

/**
 * Any non-null user counts as followed. INVISIBLE hides the sync checkbox but keeps its layout
 * space, unlike GONE.
 */
class ShareBlogFollowCallback implements RequestCallback {
    final ShareBlogActivity activity;

    ShareBlogFollowCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Model model) {
        User user = (User) model;
        if ( user != null ) {
            // A static flag, so it outlives this activity instance.
            ShareBlogActivity.followed = true;
            activity.syncCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // A failure only logs; the sync checkbox stays visible.
        e.printStackTrace();
    }
}
