/*
 * Applies download messages from ApkDownloadThread to the activity's notifications on the
 * handler's thread. Message 1 redraws notification 4 with the current progress, 2 removes it and
 * starts the MD5 check before install, and 3 clears isUpdating and replaces it with the failure
 * notice.
 */
package com.qihoo360.reader.updater;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.reader.R;

class UpdateNotifyHandler extends Handler {
    final UpdateNotifyActivity activity;
    
    UpdateNotifyHandler(UpdateNotifyActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Progress is shown both as text and on a determinate bar with a fixed maximum of
                // 100.
                this.activity.notification.contentView.setTextViewText(R.id.content_view_text1, this.activity.progress
                        + "%");
                this.activity.notification.contentView.setProgressBar(R.id.content_view_progress, 100,
                        this.activity.progress, false);
                this.activity.notificationManager.notify(4, this.activity.notification);
                break;
                
            case 2:
                this.activity.notificationManager.cancel(4);
                this.activity.installDownloadedApk();
                UpdateNotifyActivity.isUpdating = false;
                break;
                
            case 3:
                UpdateNotifyActivity.isUpdating = false;
                this.activity.notificationManager.cancel(4);
                this.activity.showUpdateFailedNotification();
                break;
            default:
                break;
        }
    }
}
