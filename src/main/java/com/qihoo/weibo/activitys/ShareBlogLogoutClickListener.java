/*
 * Signs the user out on click: it clears the stored session, closes the dialog, and puts the login
 * button back in place of the account button, reversing what a successful login shows.
 */
package com.qihoo.weibo.activitys;

import android.app.Dialog;
import android.view.View;

import com.qihoo.weibo.SessionStore;

class ShareBlogLogoutClickListener implements View.OnClickListener {
    final ShareBlogActivity activity;
    final Dialog dialog;

    ShareBlogLogoutClickListener(ShareBlogActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        SessionStore.getInstance(activity).clearSession();
        dialog.dismiss();
        activity.loginButton.setVisibility(View.VISIBLE);
        activity.accountButton.setVisibility(View.GONE);
    }
}
