/*
 * Trims the article image directory off the UI thread.
 */
package com.qihoo360.reader.cache;

import android.os.AsyncTask;

final class TrimArticleImagesTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        // Thresholds in bytes: trims when over 32 MiB, down to 8 MiB.
        ImageFileCache.trimDirectory("/sdcard/360reader/images/articles", 33554432, 8388608);
        return null;
    }
}
