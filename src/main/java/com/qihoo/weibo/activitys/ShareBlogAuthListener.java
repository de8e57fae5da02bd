package com.qihoo.weibo.activitys;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.weibo.CompletionListener;
import com.qihoo.weibo.SessionStore;

/**
 * On login success it swaps the login button for the account button with the session nickname. It
 * then checks share status and, if asked, whether the account is followed.
 */
class ShareBlogAuthListener implements CompletionListener {
    final ShareBlogActivity activity;

    ShareBlogAuthListener(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.loginButton.setVisibility(View.GONE);
        activity.accountButton.setVisibility(View.VISIBLE);
        activity.accountButton.setEnabled(true);
        activity.accountButton.setText(SessionStore.getInstance( activity ).nickname);
        if ( !TextUtils.isEmpty(activity.contentUrl)) {
            activity.checkShareStatus(activity.contentUrl);
        }
        // Checks only when sync is ticked and followed is not yet set, so no repeat check is
        // sent.
        if ( activity.syncCheckBox.isChecked() && !ShareBlogActivity.followed ) {
            activity.checkFollowing("1000000000");
        }
    }

    @Override
    public void onFailure() {
        activity.loginButton.setVisibility(View.VISIBLE);
        activity.accountButton.setVisibility(View.GONE);
        // On failure the account button is hidden but left enabled.
        activity.accountButton.setEnabled(true);
    }
}
