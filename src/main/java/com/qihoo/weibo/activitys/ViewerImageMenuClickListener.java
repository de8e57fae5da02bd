/*
 * Handles the image viewer menu. The back item acts as the system back key. The download item
 * counts a statistic, copies the viewed picture into the download folder, asks the media scanner
 * to index it and shows a toast. Clicks on other views do nothing.
 */
package com.qihoo.weibo.activitys;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.DeviceUtils;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ViewerImageMenuClickListener implements View.OnClickListener {
    final ViewerImageActivity activity;

    ViewerImageMenuClickListener(ViewerImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_back) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.menu_download_btn) {
            StatisticsManager.getInstance().addCount(UXKeys.KEY_3001016, 1);
            // Naming the copy after the MD5 of the source path maps the same picture to one file
            // each time, so a repeat save finds it and skips the copy.
            final String targetPath = activity.getDownloadDir() + Md5Util.md5String(activity.picPath) + ".jpg";
            try {
                if (!new File(targetPath).exists()) {
                    InputStream is = new FileInputStream(activity.picPath);
                    OutputStream os = new FileOutputStream(targetPath);
                    byte[] buffer = new byte[4098];
                    int length;
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // writes only the bytes actually read.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    is.close();
                    os.close();
                }
                // Scanning runs even when the copy was skipped, so an existing file is reported to
                // the gallery again.
                DeviceUtils.scanMediaFile(targetPath);
                UiUtils.showToast("图片已成功保存至相册");
            } catch (Exception e) {
                LogUtils.logError(this.getClass(), LogUtils.stackTraceToString(e));
                // A copy cut short is removed, so the next save copies again.
                new File(targetPath).delete();
                UiUtils.showToast("图片保存失败");
            }
        }
    }
}
