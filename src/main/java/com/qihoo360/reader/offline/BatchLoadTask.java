/*
 * Works through its list of channels on the AsyncTaskBase worker thread. Each channel is first
 * refreshed and then has its missing images downloaded into the image file cache. Before each
 * channel the task checks for cancellation and for the network. A failure inside one channel is
 * logged and the loop goes on, while a lost network ends the batch. Progress is added on the UI
 * thread to OfflineManager.progress, which all batches share.
 */
package com.qihoo360.reader.offline;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BaseBitmapFactory;
import com.qihoo360.reader.cache.ImageFileCache;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.ui.articles.ArticleHelper;
import com.qihoo360.reader.util.AsyncTaskBase;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetUtil;
import com.qihoo360.reader.util.NetworkState;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.List;

/**
 * One of the three batches of an offline run, 10–100 %: for each of its channels it stores the
 * article bodies of the newest page and the images of the stored bodies, adding progressPerChannel
 * to the run's progress. When it has gone through its channels it reports once to its
 * BatchDoneListener; a lost network fails the run instead.
 */
class BatchLoadTask extends AsyncTaskBase<TaskState, Integer, TaskState> {

    private final Context context;
    private final List channels;
    /**
     * Added once per channel whatever its outcome; for example, 0.5 with 20 channels adds 10
     * points in all.
     */
    private final float progressPerChannel;
    /**
     * This task's slot in OfflineManager.batchTasks.
     */
    final int index;
    private final BatchDoneListener listener;
    /**
     * Tied to the main looper, so the SD card hint posted from doInBackground runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    BatchLoadTask(Context context, List channels, float progressPerChannel, int index, BatchDoneListener listener) {
        // The application context is kept, so the task holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.channels = channels;
        this.progressPerChannel = progressPerChannel;
        this.index = index;
        this.listener = listener;
    }

    void cancelTask() {
        // The loops poll isCancelled, so the task stops between channels or between images.
        cancel(true);
    }

    @Override
    protected TaskState doInBackground(TaskState... params) {
        ContentResolver resolver = context.getContentResolver();
        boolean sdCardTipShown = false;
        for (Object channel : channels) {
            if (isCancelled()) {
                return TaskState.USER_CANCEL;
            }
            if (!NetUtil.isNetworkAvailable()) {
                // The remaining channels are skipped, and onPostExecute turns ERROR into a failure
                // of the whole run.
                return TaskState.ERROR;
            }
            ChannelStore store = (ChannelStore) channel;
            try {
                // Synchronous load of the newest page with its bodies (offline=1), stored as
                // downloaded.
                store.refresh(resolver, null, 0, false, true);
                if (NetworkState.isSdCardAvailable()) {
                    loadImages(resolver, store);
                } else if (!sdCardTipShown) {
                    handler.post(new CallbackRunnable(this, R.string.rd_offline_status_failure_hint_not_sdcard));
                    sdCardTipShown = true;
                }
            } catch (Exception e) {
                // One channel's failure does not stop the batch, and its progress is still counted
                // below.
                LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
            }
            // Published for every channel that was tried, so a finished batch has added its full
            // share.
            publishProgress(0);
        }
        // A cancel that arrives during the last channel is still reported as USER_CANCEL.
        return isCancelled() ? TaskState.USER_CANCEL : TaskState.COMPLETED;
    }

    /**
     * Fetches the images of the channel's downloaded articles that are not in the image cache yet.
     */
    private void loadImages(ContentResolver resolver, ChannelStore store) {
        Cursor cursor = store.queryPage(resolver, 0);
        if (cursor == null) {
            return;
        }
        try {
            while (!isCancelled() && cursor.moveToNext()) {
                Article article = Article.fromCursor(cursor);
                List<String> urls = ArticleHelper.imageUrls(article);
                // Articles that are not downloaded, or that have no image urls, are skipped.
                if (!article.downloaded || urls == null) {
                    continue;
                }
                for (String url : urls) {
                    String path = BaseBitmapFactory.getCachePath(url);
                    // An image already at its cache path is not fetched again, so a rerun only
                    // loads the missing ones; after a cancel, the remaining urls are passed over.
                    if (isCancelled() || new File(path).exists()) {
                        continue;
                    }
                    try {
                        // Each image uses a new client. A non-200 answer saves nothing, and an
                        // exception is logged before the next url is tried.
                        HttpResponse response = new DefaultHttpClient().execute(ImageFileCache.createGetRequest(url));
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            ImageFileCache.saveBytesToFile(context, path, EntityUtils.toByteArray(response.getEntity()));
                        }
                    } catch (Exception e) {
                        LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
                    }
                }
            }
        } finally {
            // The cursor is closed even after a cancel or an exception.
            cursor.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress from a cancelled batch is dropped, so it no longer moves the shared total.
        if (isCancelled()) {
            return;
        }
        OfflineManager.progress += progressPerChannel;
        OfflineManager.publishProgress();
    }

    @Override
    protected void onPostExecute(TaskState result) {
        // Any result other than ERROR, including USER_CANCEL, is reported to the listener.
        if (result == TaskState.ERROR) {
            OfflineManager.onFailure();
        } else {
            listener.onBatchDone();
        }
    }
}
