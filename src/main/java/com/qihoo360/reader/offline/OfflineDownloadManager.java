/*
 * A process-wide singleton around NotificationManager that posts and removes the two offline
 * notifications. Each kind has a fixed id, so a new notify replaces the earlier notification of
 * that kind, and the cancel methods remove them by id. newBuilder gives both kinds the same title,
 * notification channel and tap intent. The progress and result notifications are independent of
 * each other: ending a run has to cancel the progress one on its own.
 */
package com.qihoo360.reader.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.ChannelMainActivity;
import com.qihoo360.reader.ui.offline.OfflineActivity;

/**
 * The status-bar notifications of offline runs: an ongoing one with the progress while a run goes,
 * and one with the result when it ends. Tapping either opens the main screen, which then opens
 * OfflineActivity with extra_from_push.
 */
public class OfflineDownloadManager {
    /**
     * The two ids differ, so posting a result never replaces the progress notification, and the
     * other way round.
     */
    private static final int PROGRESS_ID = 0x2001;
    private static final int RESULT_ID = 0x2002;
    /**
     * Used only on Android O and later, where every notification needs a channel.
     */
    private static final String CHANNEL_ID = "offline_download";
    /**
     * Created lazily in the synchronized getInstance from the first caller's context.
     */
    private static OfflineDownloadManager instance;

    private final Context context;
    private final NotificationManager notificationManager;

    private OfflineDownloadManager(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized OfflineDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineDownloadManager(context);
        }
        return instance;
    }

    /**
     * Called when the app starts: a progress notification left by an earlier process, whose run
     * is gone, is removed.
     */
    public void start() {
        // When OfflineManager reports no run started in this process, the progress notification is
        // stale.
        if (!OfflineManager.isStarted()) {
            notificationManager.cancel(PROGRESS_ID);
        }
    }

    /**
     * A new run starts: the result of the previous one is removed.
     */
    public void reset() {
        notificationManager.cancel(RESULT_ID);
    }

    /**
     * Removes the progress notification.
     */
    public void cancel() {
        notificationManager.cancel(PROGRESS_ID);
    }

    /**
     * The result notification has been seen on the offline screen: it is removed.
     */
    public void refresh() {
        notificationManager.cancel(RESULT_ID);
    }

    /**
     * count is shown as the notification's number; 0 shows none.
     */
    public void notifyProgress(int percent, int count) {
        Notification.Builder builder = newBuilder(android.R.drawable.stat_sys_download,
                context.getString(R.string.rd_offline_notify_progress, percent));
        // Ongoing keeps the user from swiping the notification away, and only-alert-once keeps the
        // many progress updates silent. The bar is determinate out of 100, so a percent of 40
        // fills 40 of 100.
        builder.setOngoing(true).setOnlyAlertOnce(true).setProgress(100, percent, false).setNumber(count);
        notificationManager.notify(PROGRESS_ID, builder.build());
    }

    /**
     * channelCount is shown as the notification's number; 0 shows none. articleCount, when above
     * 0, is added to the text of a successful run.
     */
    public void notifyResult(ResultCode result, int channelCount, int articleCount) {
        String text;
        // Any ResultCode other than OKAY or FAILURE gets the canceled text.
        if (result == ResultCode.OKAY) {
            text = context.getString(R.string.rd_offline_notify_complete);
            if (articleCount > 0) {
                // For example, articleCount 12 appends the articles string formatted with 12.
                text += context.getString(R.string.rd_offline_notify_articles, articleCount);
            }
        } else if (result == ResultCode.FAILURE) {
            text = context.getString(R.string.rd_offline_notify_failure);
        } else {
            text = context.getString(R.string.rd_offline_notify_canceled);
        }
        Notification.Builder builder = newBuilder(android.R.drawable.stat_sys_download_done, text);
        // Auto-cancel removes the result notification when it is tapped; the progress notification
        // is left to cancel().
        builder.setAutoCancel(true).setNumber(channelCount);
        notificationManager.notify(RESULT_ID, builder.build());
    }

    private Notification.Builder newBuilder(int icon, String text) {
        Intent intent = new Intent(context, ChannelMainActivity.class);
        intent.putExtra("extra_next", OfflineActivity.class.getName());
        // A running main screen gets the intent in onNewIntent instead of a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both kinds use request code 0 and the same intent, so they share one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE meets newer Android's need
        // for an explicit mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every build. Creating a channel that already exists does not reset the
            // user's settings for it.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.rd_offline_notify_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before O, notifications are built without a channel.
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(icon).setContentTitle(context.getString(R.string.rd_offline_notify_title))
                .setContentText(text).setContentIntent(contentIntent);
    }
}
