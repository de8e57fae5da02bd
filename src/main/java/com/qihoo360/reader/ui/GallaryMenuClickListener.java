/*
 * Handles the gallery menu's back, share and save buttons. Share and save both act on the image
 * currently shown, found through the gallery's current URL and the activity's cached-file path for
 * that URL. Saving copies the cached file into the save directory under the MD5 of the URL plus
 * ".jpg", then requests a media scan and shows a toast.
 */
package com.qihoo360.reader.ui;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.R;
import com.qihoo360.reader.util.DeviceUtils;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class GallaryMenuClickListener implements View.OnClickListener {
    final GallaryActivity activity;

    GallaryMenuClickListener(GallaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_back) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.menu_share_btn) {
            // 图集图片分享
            StatisticsManager.getInstance().record(UXKeys.KEY_3001017, 1);
            // Passes both the cached local file and the image's source URL.
            UiUtils.shareImage(activity, activity.getCachedImagePath(activity.imageGallery.getCurrentImageUrl()), activity.imageGallery.getCurrentImageUrl());
        } else if (v.getId() == R.id.menu_download_btn) {
            // 图集保存到相册
            StatisticsManager.getInstance().record(UXKeys.KEY_3001016, 1);
            // The MD5 of the URL gives each image one fixed file name, so saving the same image
            // twice targets the same file; no separator is added after getSaveDirectory's result.
            String path = activity.getSaveDirectory() + Md5Util.md5String(activity.imageGallery.getCurrentImageUrl()) + ".jpg";
            try {
                File path_file = new File(path);
                // An existing file is not copied again, yet the media scan and success toast still
                // run.
                if  (!path_file.exists()) {
                    InputStream in = new FileInputStream(activity.getCachedImagePath(activity.imageGallery.getCurrentImageUrl()));
                    OutputStream out = new FileOutputStream(path);
                    int w = 0;
                    byte [] buff = new byte[4098];
                    // read returns -1 at end of stream, which ends the loop; each write covers
                    // only the bytes that read filled.
                    while ((w = in.read(buff)) > 0) {
                        out.write(buff, 0, w);
                    }
                    in.close();
                    out.close();
                }
                DeviceUtils.scanMediaFile(path);
                UiUtils.showToast("图片已成功保存至相册");
            } catch (Exception e) {
                LogUtils.logError(this.getClass(), LogUtils.stackTraceToString(e));
                // A copy cut short is removed, so the next save copies again.
                new File(path).delete();
                UiUtils.showToast("图片保存失败");
            }
        }
    }
}
