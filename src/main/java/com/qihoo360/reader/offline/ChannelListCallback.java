/*
 * Takes the loaded channel list, sets progress to 10% and splits the list into three sublists,
 * each run by its own BatchLoadTask stored in OfflineManager.batchTasks. An empty list ends the
 * run as a success at once, and a run canceled earlier starts no batches.
 */
package com.qihoo360.reader.offline;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

final class ChannelListCallback implements ChannelListListener {

    final Context context;

    ChannelListCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onListLoaded(List channels) {
        OfflineManager.progress = 10.0F;
        OfflineManager.publishProgress();
        if (channels.size() == 0) {
            OfflineManager.onSuccess();
        } else {
            if (!OfflineManager.canceled) {
                // Example: 10 channels give chunkSize 3 and batches 0–3, 3–6 and 6–10; with 2
                // channels chunkSize is 0, so the first two batches are empty and the last gets
                // both.
                int chunkSize = channels.size() / 3;
                // The 90% left after the list phase, shared per channel: 10 channels give 9.0
                // each.
                float progressPerChannel = 90.0F / (float) channels.size();
                List[] batches = new List[3];
                int total = channels.size();
                int end = 0;
                int begin = 0;

                for (int batch = 0; batch < batches.length; ++batch) {
                    // the last batch also takes the channels left over by the division
                    if (batch == batches.length - 1) {
                        end = total;
                    } else {
                        end += Math.min(total, chunkSize);
                    }
                    batches[batch] = channels.subList(begin, end);
                    begin = end;
                }

                int taskIndex = 0;

                while (taskIndex < OfflineManager.batchTasks.length) {
                    OfflineManager.batchTasks[taskIndex] = new BatchLoadTask(this.context, batches[taskIndex], progressPerChannel, taskIndex, new BatchDoneCounter(this));
                    // The three batches run side by side on the pool.
                    OfflineManager.batchTasks[taskIndex].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaskState[0]);
                    ++taskIndex;
                }

            }
        }
    }
}
