/*
 * Runs at most one offline download at a time through static state shared across the package.
 * start() reads the subscriptions marked offline, zeroes the counters and launches an
 * OfflineLoadTask whose ChannelListCallback splits the channels over three BatchLoadTasks; each
 * finished batch bumps completedBatches, and the third calls onSuccess. onFailure and cancel() are
 * the other ways a run ends. Each end stops the download manager, tells the listener and calls
 * stopLoading, which clears started and empties the batch slots that hasActiveTasks checks before
 * start() will run again.
 */
package com.qihoo360.reader.offline;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.AppSetup;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.data.SubscriptionColumns;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCache;
import com.qihoo360.reader.store.OfflineProgressListener;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.ui.offline.OfflineActivity;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {

    /**
     * Stopped by every end of a run; onSuccess and onFailure also report a ResultCode through it.
     */
    private static final OfflineDownloadManager downloadManager;
    static boolean canceled;
    /**
     * Zero until onSuccess stamps it, so isFinished stays false after failure or cancel; reset()
     * zeroes it again.
     */
    private static long finishTime;
    /**
     * True from start() until any end of the run calls stopLoading.
     */
    private static boolean started;
    private static long startTime;
    private static boolean failed;
    private static OfflineProgressListener listener;
    /**
     * Reused and cleared by each loadOfflineChannels call; start() keeps this same object as
     * pendingChannels.
     */
    private static List channelCache;
    /**
     * Batches done in this run; start() zeroes it and BatchDoneCounter ends the run at 3.
     */
    static int completedBatches;
    /**
     * Percent done; set to 10 once the list arrives and to 100 on success, and read as an int.
     */
    static float progress;
    /**
     * One slot per batch, filled by ChannelListCallback and nulled by cancelAll.
     */
    static BatchLoadTask[] batchTasks;
    /**
     * Set by start(); the task clears it when it ends, canceled or not.
     */
    static OfflineLoadTask loadTask;
    static List pendingChannels;

    static {
        completedBatches = 0;
        progress = 0.0F;
        OfflineManager.batchTasks = new BatchLoadTask[3];
        canceled = false;
        started = false;
        downloadManager = OfflineDownloadManager.getInstance(ReaderApplication.getInstance());
        startTime = 0L;
    }

    /**
     * Flat 24 s per channel: 5 channels give 120000 ms.
     */
    public static long estimateMillis(int channelCount) {
        return (long) (24000.0 * channelCount);
    }

    /**
     * Stops the list task and any running batch, then empties every slot and drops the pending
     * list. The canceled flag is left as it is: the stopped tasks may still be winding down.
     */
    static void cancelAll() {
        int taskCount;
        if (OfflineManager.loadTask != null) {
            OfflineManager.loadTask.cancelTask();
        }

        int index = 0;
        while (true) {
            taskCount = OfflineManager.batchTasks.length;
            if (index >= taskCount) {
                break;
            }

            if (OfflineManager.batchTasks[index] != null) {
                // Only a running task is canceled, but the slot is emptied in any state, so
                // hasActiveTasks stops seeing it.
                if (OfflineManager.batchTasks[index].getStatus() == AsyncTask.Status.RUNNING) {
                    OfflineManager.batchTasks[index].cancelTask();
                }

                OfflineManager.batchTasks[index] = null;
            }

            ++index;
        }

        if (OfflineManager.pendingChannels != null) {
            OfflineManager.pendingChannels.clear();
            OfflineManager.pendingChannels = null;
        }
    }

    public static void setListener(OfflineProgressListener progressListener) {
        listener = progressListener;
    }

    /**
     * Stops at the first row with offline = 1; a null cursor or a read error gives false, and a
     * non-null cursor is closed either way.
     */
    public static boolean hasOfflineChannels(ContentResolver resolver) {
        boolean found = false;
        Cursor cursor = queryChannels(resolver);
        if (cursor != null) {
            try {
                int offlineIndex = cursor.getColumnIndex("offline");
                while (cursor.moveToNext()) {
                    if (cursor.getInt(offlineIndex) == 1) {
                        found = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(OfflineActivity.class, LogUtils.stackTraceToString(e));
            }

            cursor.close();
        }

        return found;
    }

    /**
     * Returns true only when it launched a run: none was active and at least one offline channel
     * was found.
     */
    public static boolean start(Context context) {
        if (!hasActiveTasks()) {
            List channels = loadOfflineChannels(context.getContentResolver());
            if (channels != null && channels.size() != 0) {
                // State is zeroed and reset() clears the old times before startTime is stamped;
                // the other order would leave startTime at 0.
                OfflineDownloadManager.getInstance(context).reset();
                AppSetup.prepare(context);
                pendingChannels = channels;
                progress = 0.0F;
                completedBatches = 0;
                // The flag of a canceled run holds until here, so the next run starts uncanceled.
                canceled = false;
                reset();
                startTime = System.currentTimeMillis();
                started = true;
                if (listener != null) {
                    listener.onStart();
                }

                loadTask = new OfflineLoadTask(context, new ChannelListCallback(context));
                // On the pool, so that the run neither waits for nor holds up the app's other
                // loads on the serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaskState[0]);
                StatisticsManager.getInstance().onEvent(UXKeys.KEY_2001004, 1);
                return true;
            } else {
                channels.clear();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A reference comparison with the channel the list task reports; false while no list task is
     * set.
     */
    public static boolean isLoadingChannel(ChannelStore channel) {
        return loadTask != null && loadTask.getCurrentChannel() == channel;
    }

    public static int getProgress() {
        return (int) progress;
    }

    /**
     * The caller owns the returned cursor and must close it; it may be null.
     */
    public static Cursor queryChannels(ContentResolver resolver) {
        return resolver.query(SubscriptionColumns.contentUri, new String[]{"_id", "channel", "offline"}, null, null, null);
    }

    /**
     * Returns 0 before any progress and whenever the estimate comes out negative.
     */
    public static long estimateRemainingMillis() {
        long remaining = 0L;
        long estimate;
        if (progress != 0.0F) {
            if (progress <= 10.0F) {
                // During the list phase this reads pendingChannels, which cancelAll sets to null;
                // then no channel is counted. Example: 5 channels at 5% gives
                // 120000 - 5 × 14400 = 48000 ms.
                long totalEstimate = estimateMillis(pendingChannels != null ? pendingChannels.size() : 0);
                float listShare = estimateMillis(1) * 0.6F;
                estimate = (long) (totalEstimate - progress * listShare);
            } else {
                // After the list phase it extrapolates from elapsed time: 30000 ms elapsed at 25%
                // gives 30000 / 25 × 75 = 90000 ms.
                long now = System.currentTimeMillis();
                long begin = startTime;
                int percent = (int) progress;
                estimate = (now - begin) / (long) percent * (long) (100 - percent);
            }

            if (estimate >= 0L) {
                remaining = estimate;
            }
        }

        return remaining;
    }

    /**
     * Collects an ArticleCache for each row with offline = 1, skipping names forChannel maps to
     * null; a read error is logged and what was gathered is kept, and a null cursor gives an empty
     * list.
     */
    private static List loadOfflineChannels(ContentResolver resolver) {
        if (channelCache == null) {
            channelCache = new ArrayList();
        }

        channelCache.clear();
        Cursor cursor = resolver.query(SubscriptionColumns.contentUri, new String[]{"_id", "channel", "offline"}, null, null, null);
        if (cursor != null) {
            try {
                int channelIndex = cursor.getColumnIndex("channel");
                int offlineIndex = cursor.getColumnIndex("offline");

                while (cursor.moveToNext()) {
                    if (cursor.getInt(offlineIndex) == 1) {
                        ArticleCache channel = ArticleCache.forChannel(cursor.getString(channelIndex));
                        if (channel != null) {
                            channelCache.add(channel);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(OfflineManager.class, LogUtils.stackTraceToString(e));
            }

            cursor.close();
        }

        return channelCache;
    }

    public static long getTotalDuration() {
        return finishTime - startTime;
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * Only onSuccess sets finishTime, so a failed or canceled run never reads as finished.
     */
    public static boolean isFinished() {
        boolean finished;
        if (finishTime != 0L) {
            finished = true;
        } else {
            finished = false;
        }

        return finished;
    }

    public static boolean isFailed() {
        return failed;
    }

    /**
     * Clears the times and the failed flag only; progress, batch count and started are set
     * elsewhere.
     */
    public static void reset() {
        startTime = 0L;
        finishTime = 0L;
        failed = false;
    }

    /**
     * Ends the run as failed: stops downloads, reports FAILURE, tells the listener, then stops all
     * tasks.
     */
    static void onFailure() {
        downloadManager.cancel();
        downloadManager.notifyResult(ResultCode.FAILURE, 0, 0);
        if (listener != null) {
            listener.onFailure();
        }

        stopLoading();
        // The offline screen is reopened only while BaseActivity reports a current activity.
        if (BaseActivity.hasCurrentActivity()) {
            OfflineActivity.startOfflineActivity(ReaderApplication.getInstance(), true, false);
        }

        // Set after stopLoading and kept until the next start() calls reset().
        failed = true;
        StatisticsManager.getInstance().onEvent(UXKeys.KEY_2001005, 1);
    }

    static void publishProgress() {
        // While the network is down nothing is sent to the download manager or the listener; the
        // next call sends the current value.
        if (NetUtil.isNetworkAvailable()) {
            downloadManager.notifyProgress((int) progress, 0);
            if (listener != null) {
                listener.onProgress((int) progress);
            }

        }
    }

    public static void cancel() {
        // Set first so a list callback still in flight will not start batches. It stays set until
        // the next start().
        canceled = true;
        handleCancel();
        cancelAll();
    }

    /**
     * Common tail of every end of a run; emptying the batch slots here lets hasActiveTasks allow a
     * new start().
     */
    private static void stopLoading() {
        started = false;
        cancelAll();
    }

    /**
     * Tells the download manager and listener before stopping the tasks; cancel() then runs
     * cancelAll again on slots already emptied.
     */
    private static void handleCancel() {
        downloadManager.cancel();
        if (listener != null) {
            listener.onCancel();
        }

        stopLoading();
        StatisticsManager.getInstance().onEvent(UXKeys.KEY_2001002, 1);
    }

    /**
     * Progress and finishTime are set before publishing, so the listener sees 100 and isFinished
     * is already true; onComplete gets finish minus start.
     */
    static void onSuccess() {
        progress = 100.0F;
        finishTime = System.currentTimeMillis();
        publishProgress();
        downloadManager.cancel();
        downloadManager.notifyResult(ResultCode.OKAY, 0, 0);
        AppSettings.setLastOfflineTime(System.currentTimeMillis());
        if (listener != null) {
            listener.onComplete(finishTime - startTime);
        }

        stopLoading();
    }

    /**
     * True while loadTask is set or any batch slot is non-null; false only when all of them are
     * null.
     */
    private static boolean hasActiveTasks() {
        boolean active = true;
        boolean found;
        if (loadTask == null) {
            found = false;
            BatchLoadTask[] tasks = batchTasks;
            int index = 0;

            while (true) {
                if (index >= tasks.length) {
                    active = found;
                    break;
                }

                if (tasks[index] != null) {
                    break;
                }

                ++index;
            }
        }

        return active;
    }
}
