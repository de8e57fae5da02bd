/*
 * Handles the reply to a share post. On success it hides the loading view, shows a sent toast and
 * closes the activity. On failure it hides loading and, unless the activity classes the error as a
 * network one, shows a failure toast.
 */
package com.qihoo.weibo.activitys;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.Model;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.UiUtils;
import com.weiboapi.net.WeiboException;

class ShareBlogSendCallback implements RequestCallback {
    final ShareBlogActivity activity;

    ShareBlogSendCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Model model) {
        activity.dismissLoading();
        UiUtils.showToastRes(R.string.send_success);
        activity.finish();
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissLoading();
        // Network errors get no toast or stack trace here; only other failures reach the message
        // choice below.
        if (!activity.isNetworkError(e)) {
            int errTxt;
            if (e instanceof WeiboException) {
                WeiboException error = (WeiboException) e;
                // Only these three API error codes pick the repeat-content text; any other code,
                // or an exception that is not a WeiboException, falls back to the generic failure
                // text.
                if (error.getErrorCode() == 20017 || error.getErrorCode() == 20019 || error.getErrorCode() == 20111) {
                    errTxt = R.string.repeat_content;
                } else {
                    errTxt = R.string.send_failure;
                }
            } else {
                errTxt = R.string.send_failure;
            }

            e.printStackTrace();
            UiUtils.showToastRes(errTxt);

        }
    }
}
