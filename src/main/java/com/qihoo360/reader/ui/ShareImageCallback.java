/*
 * Carries out the share target picked in the image share dialog. It matches the chosen label's
 * string resource id against four targets and hands the image path plus text to WeiboClient or
 * ShareUtil.
 */
package com.qihoo360.reader.ui;

import android.app.Activity;

import com.qihoo.common.ShareUtil;
import com.qihoo.dialog.context.ItemSelectListener;
import com.qihoo.weibo.WeiboClient;
import com.qihoo360.reader.R;

final class ShareImageCallback implements ItemSelectListener {
    final String title;
    final Activity activity;
    final String imageUrl;
    final String shareText;

    ShareImageCallback(String title, Activity activity, String imageUrl, String shareText) {
        this.title = title;
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.shareText = shareText;
    }

    @Override
    public boolean onItemSelected(int labelId, Object description) {
        // Only the weibo target uses this text, built from a fixed prefix and the image title.
        String shareImageText = "#图片分享# " + title + " （来自@ExampleReader  http://reader.example）";

        // The SMS and mail targets send shareText with the image; the weibo and other targets use
        // their own fixed texts.
        if (labelId == R.string.share_dialog_title) {
            // share to weibo
            new WeiboClient().openShareBlog(this.activity, shareImageText, title, imageUrl);
        } else if (labelId == R.string.rd_message_share) {
            // share to sms
            ShareUtil.sendMms(this.activity, shareText, imageUrl);
        } else if (labelId == R.string.rd_mail_share) {
            // share to email
            ShareUtil.sendMailWithImage(this.activity, "分享图片", shareText, imageUrl);
        } else if (labelId == R.string.share_others) {
            // other share method
            String _otherText = "Hi,我正在使用ExampleReader（来自@ExampleReader  http://reader.example ）";
            ShareUtil.share(this.activity, _otherText, imageUrl);
        }
        // Returns false for every label; an unmatched label does nothing.
        return false;
    }
}
