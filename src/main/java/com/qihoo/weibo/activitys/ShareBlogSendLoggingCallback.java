/*
 * Handles a send reply the same way as the plain send callback, with two additions. After a
 * successful post it deletes the temporary picture at the activity's picPath. Success and
 * non-network failures each add one to their own usage counter.
 */
package com.qihoo.weibo.activitys;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.model.Model;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.UiUtils;
import com.weiboapi.net.WeiboException;

class ShareBlogSendLoggingCallback implements RequestCallback {
    final ShareBlogActivity activity;


    ShareBlogSendLoggingCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Model model) {
        activity.dismissLoading();
        UiUtils.showToastRes(R.string.send_success);
        activity.finish();
        // Runs after finish() and reads picPath from the finishing activity; ShareImageCallback
        // sets that field when the picture is saved.
        activity.deleteTempFile(activity.picPath);
        StatisticsManager.getInstance().addCount(UXKeys.KEY_3001006, 1);
    }

    @Override
    public void onFailure(Exception e) {
        activity.dismissLoading();
        if (!activity.isNetworkError(e)) {
            int errTxt;
            if (e instanceof WeiboException) {
                WeiboException error = (WeiboException) e;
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
            // Counted only for failures that are not network errors, because network errors skip
            // this whole block.
            StatisticsManager.getInstance().addCount( UXKeys.KEY_3001007, 1 );
        }
    }

}
