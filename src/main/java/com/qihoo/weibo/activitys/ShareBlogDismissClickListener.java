/*
 * Dismisses the dialog it was built with whenever the bound view is clicked, and leaves the
 * activity's buttons and state as they are.
 */
package com.qihoo.weibo.activitys;

import android.app.Dialog;
import android.view.View;

class ShareBlogDismissClickListener implements View.OnClickListener {
    final ShareBlogActivity activity;
    final Dialog dialog;

    ShareBlogDismissClickListener(ShareBlogActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
