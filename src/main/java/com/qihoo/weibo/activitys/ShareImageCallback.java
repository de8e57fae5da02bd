/*
 * Reacts to the outcome of saving the shared picture. On success it shows the image area, records
 * the saved file under the cache directory as picPath, labels the long-post checkbox with the file
 * size and shows a 64x64 thumbnail. On failure it hides that checkbox, draws the thumbnail from
 * the picPath already set, and clears hasLocalId.
 */
package com.qihoo.weibo.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.qihoo.image.BitmapUtil;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.articles.SaveCallback;
import com.qihoo360.reader.util.LogUtils;

import java.io.File;

class ShareImageCallback implements SaveCallback {
    final ShareBlogActivity activity;

    ShareImageCallback(ShareBlogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved(boolean result, String localPath) {
        if (result) {
            activity.showImage();
            if (!TextUtils.isEmpty(localPath)) {
                final File cacheDir = activity.getCacheDir();
                // localPath is resolved against the app cache directory rather than used as given;
                // an empty path skips the size label and thumbnail, but the image area is still
                // shown.
                final File file = new File(cacheDir, localPath);
                activity.picPath = file.toString();
                final long size = file.length();
                // Size is bytes divided by 1000 with integer division; for example, 153,600 bytes
                // gives 153.
                final String text = activity.getString(R.string.rd_long_weibo_size, size / 1000L);
                Spannable span = Spannable.Factory.getInstance().newSpannable(text);
                {// color
                    // Grays the label from index 6 to its end, so the formatted text must be at
                    // least six characters long or setSpan throws.
                    span.setSpan(new ForegroundColorSpan(Color.GRAY), 6,
                            text.length(), 0);
                }
                activity.longWeiboCheckBox.setText(span);
                LogUtils.logError("info", "------path:" + localPath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtil.loadScaled(file, 64, 64);
                    if (bitmap != null) {
                        activity.picView.setImageBitmap(bitmap);
                    }
                } else {
                    LogUtils.logError("info", "------file not exist");
                }
            }
        } else {
            activity.showImage();
            activity.longWeiboCheckBox.setVisibility(View.GONE);
            // picPath must already hold a path here, since new File throws NullPointerException
            // for null.
            Bitmap bitmap = BitmapUtil.loadScaled(new File(activity.picPath), 64, 64);
            if (bitmap != null) {
                activity.picView.setImageBitmap(bitmap);
            }
            activity.hasLocalId = false;
            LogUtils.logError("info", "--------------result is false");
        }

    }

}
