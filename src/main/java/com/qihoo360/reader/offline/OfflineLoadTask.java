/*
 * Walks the pending channels one at a time on the worker thread. The scratch fields are reset
 * before each channel's refresh, filled by OfflineDownloadCallback during it, and read by
 * OfflineCompletionTask in the same loop pass, so they only ever hold the current channel.
 * Progress fills the first tenth of OfflineManager.progress. The task clears
 * OfflineManager.loadTask in onPostExecute or in onCancelled.
 */
package com.qihoo360.reader.offline;

import android.content.ContentResolver;
import android.content.Context;

import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.util.AsyncTaskBase;
import com.qihoo360.reader.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel-list phase of an offline run, 0–10 %: loads the newest page of each pending channel
 * in turn, then hands the channels to the listener. It clears OfflineManager.loadTask when it
 * ends, so that a new run can start.
 */
class OfflineLoadTask extends AsyncTaskBase<TaskState, Integer, TaskState> {

    final Context context;
    private final ChannelListListener listener;
    /**
     * A copy of OfflineManager.pendingChannels, which cancelAll clears on the UI thread.
     */
    private final List channels;
    /**
     * volatile so a read of getCurrentChannel on another thread sees the worker's latest value; it
     * is null between channels.
     */
    private volatile ChannelStore currentChannel;

    /**
     * Filled by OfflineDownloadCallback for the channel being loaded, read by
     * OfflineCompletionTask.
     */
    boolean complete;
    int unreadCount;
    int itemCount;
    long startId;
    long endId;
    long[] itemIds;

    OfflineLoadTask(Context context, ChannelListListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The copy is taken when the task is built, so later changes to pendingChannels do not
        // affect this run.
        this.channels = new ArrayList(OfflineManager.pendingChannels);
    }

    ChannelStore getCurrentChannel() {
        return currentChannel;
    }

    void cancelTask() {
        cancel(true);
    }

    /**
     * ERROR when the network is gone, USER_CANCEL when canceled, else COMPLETED. Each channel's
     * outcome goes to the article lists through OfflineCompletionTask.
     */
    @Override
    protected TaskState doInBackground(TaskState... params) {
        ContentResolver resolver = context.getContentResolver();
        int total = channels.size();
        for (int i = 0; i < total; i++) {
            if (isCancelled()) {
                return TaskState.USER_CANCEL;
            }
            if (!NetUtil.isNetworkAvailable()) {
                return TaskState.ERROR;
            }
            ChannelStore store = (ChannelStore) channels.get(i);
            currentChannel = store;
            complete = false;
            unreadCount = 0;
            // Articles above the newest one stored now are the new ones.
            long offlineId = store.lastUpdate(resolver);
            TaskState state;
            try {
                // Synchronous load of the newest page, asking for the offline data (offline=1).
                int result = store.refresh(resolver, new OfflineDownloadCallback(this, store, offlineId), 0, true, true);
                // 3 or a cancel gives USER_CANCEL, 1 gives ERROR, and anything else, such as 0 or
                // 2, gives COMPLETED, so a channel with nothing new still counts as completed.
                state = result == 3 || isCancelled() ? TaskState.USER_CANCEL
                        : result == 1 ? TaskState.ERROR : TaskState.COMPLETED;
            } catch (Exception e) {
                // A thrown exception marks only this channel as failed; the loop goes on, and the
                // task's own result is not affected.
                state = TaskState.ERROR;
            }
            // Run directly on the worker thread, so it reads this channel's fields before the next
            // pass resets them.
            new OfflineCompletionTask(this, state, store).run();
            currentChannel = null;
            // For example, after the third of 12 channels this publishes 3 and 12.
            publishProgress(i + 1, total);
        }
        return isCancelled() ? TaskState.USER_CANCEL : TaskState.COMPLETED;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (isCancelled()) {
            return;
        }
        // Float division maps the count onto 0–10; 3 of 12 gives 2.5. An empty list never
        // publishes, so total is never 0 here.
        OfflineManager.progress = 10.0F * values[0] / values[1];
        OfflineManager.publishProgress();
    }

    @Override
    protected void onPostExecute(TaskState result) {
        // Cleared on every result before anything is reported.
        OfflineManager.loadTask = null;
        if (result == TaskState.ERROR) {
            OfflineManager.onFailure();
        } else if (result == TaskState.COMPLETED) {
            // The listener gets this task's copy of the list; USER_CANCEL reaches neither branch.
            listener.onListLoaded(channels);
        }
    }

    @Override
    protected void onCancelled() {
        // The identity check keeps a newer task that already took the slot from being cleared.
        if (OfflineManager.loadTask == this) {
            OfflineManager.loadTask = null;
        }
    }
}
