/*
 * Runs offline downloads against the stub content server from the offline screen, as a user does.
 * setUp clears OfflineManager's static listener and state and marks storage mounted, so each test
 * starts with no run in progress. choose writes the subscription rows' offline flags, idle and
 * awaitRunEnd pump the main looper while downloads proceed, and notification finds a shown
 * notification by its text. One test follows a foreground run to its end. The other sends a run to
 * the background, reopens its result, then stops a run and restarts.
 */
package com.qihoo360.reader.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.appinfo.crypto.HttpConfig;
import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BaseBitmapFactory;
import com.qihoo360.reader.data.SubscriptionColumns;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.ui.ChannelMainActivity;
import com.qihoo360.reader.ui.articles.ArticleHelper;
import com.qihoo360.reader.ui.offline.OfflineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * An offline run against the stub content server, started and stopped from the offline screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        ArticleCacheRegistry.caches = null;
        HttpConfig.baseUrl = StubServer.BASE + "/";
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        OfflineManager.setListener(null);
        OfflineManager.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Marks the given channels, and only those, for offline download, as the channels page saves them. */
    public static void choose(ContentResolver cr, String... channels) {
        // The subscription rows are written when the channels are first read.
        ArticleCacheRegistry.init();
        // All rows are cleared first and then each named channel is set, so no channel is kept
        // from an earlier call. A name without a subscription row matches nothing and is skipped
        // without error.
        ContentValues values = new ContentValues();
        values.put("offline", 0);
        cr.update(SubscriptionColumns.contentUri, values, null, null);
        values.put("offline", 1);
        for (String channel : channels) {
            cr.update(SubscriptionColumns.contentUri, values, "channel=?", new String[] { channel });
        }
    }

    /** Idles the main looper until the offline run has ended, for at most a minute. */
    public static void awaitRunEnd() throws InterruptedException {
        // 3000 rounds of 20 ms sleep make up the minute. At the limit it returns with the run
        // still going, and callers assert on the state themselves.
        for (int i = 0; i < 3000 && OfflineManager.isStarted(); i++) {
            idle(1);
        }
    }

    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The shown notification whose text starts with prefix, or null. */
    static Notification notification(String prefix) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Scans the shadow's posted notifications in order and returns the first whose EXTRA_TEXT
        // starts with prefix.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.extras.getString(Notification.EXTRA_TEXT).startsWith(prefix)) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void startDownloadsTheChosenChannelsBodiesAndImages() throws Exception {
        // With five channels the time left shows from the first channel on.
        choose(cr, "news", "tech", "sports", "finance", "cars");
        // The news list is on screen.
        ArticleHelper.addOffline(ChannelStore.getStore("news"));
        OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.status);
        // The idle status counts the five chosen channels.
        assertTrue(status.getText().toString().startsWith("已选5个频道"));

        activity.findViewById(R.id.start).performClick();
        assertTrue(OfflineManager.isStarted());
        final List<String> texts = new ArrayList<String>();
        // The watcher is added after start, so it collects only the status texts set while the run
        // goes on, one entry per change.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        boolean sawNotification = false;
        // The progress notification is checked on every round, while the run is still going.
        for (int i = 0; i < 3000 && OfflineManager.isStarted(); i++) {
            idle(1);
            sawNotification |= notification("已完成") != null;
        }
        assertFalse(OfflineManager.isStarted());
        assertTrue(status.getText().toString().startsWith("离线下载完成"));
        // The percent moves up to 100 with the time left.
        int last = -1;
        boolean sawRemaining = false;
        for (String text : texts) {
            if (text.startsWith("正在下载 ")) {
                // The running text starts with a 5-character prefix that ends in a space, so the
                // percent is what lies between that prefix and '%'. For a text whose percent part
                // reads 37%, substring(5, indexOf('%')) gives 37. Each percent must be at least
                // the previous one, and the last must be 100.
                int percent = Integer.parseInt(text.substring(5, text.indexOf('%')));
                assertTrue(text, percent >= last);
                last = percent;
                sawRemaining |= text.contains("还需约");
            }
        }
        assertEquals(100, last);
        assertTrue(sawRemaining);
        assertTrue(sawNotification);
        // The result was seen on the screen, so no result notification stays.
        assertEquals(null, notification("离线下载完成"));

        boolean refreshed = false;
        // The run must have broadcast a list refresh for news, the channel registered with
        // addOffline above.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            refreshed |= "broadcast_need_refresh_article_list".equals(intent.getAction())
                    && "news".equals(intent.getStringExtra("channel"));
        }
        assertTrue(refreshed);

        // Every article of the newest pages has its body, and its images are on the card.
        for (String channel : new String[] { "news", "tech" }) {
            Cursor c = ChannelStore.getStore(channel).queryPage(cr, 0);
            assertTrue(c.getCount() > 0);
            while (c.moveToNext()) {
                Article article = Article.fromCursor(c);
                assertTrue(channel + " " + article.contentId, article.downloaded);
                assertTrue(article.description.length() > 0);
                List<String> urls = ArticleHelper.imageUrls(article);
                if (urls != null) {
                    for (String url : urls) {
                        assertTrue(url, new File(BaseBitmapFactory.getCachePath(url)).exists());
                    }
                }
            }
            c.close();
        }
    }

    @Test
    public void backgroundKeepsTheRunAndStopCancelsIt() throws Exception {
        choose(cr, "news", "tech", "sports");
        ActivityController<OfflineActivity> controller = Robolectric.buildActivity(OfflineActivity.class).setup();
        OfflineActivity activity = controller.get();
        activity.findViewById(R.id.start).performClick();
        // Background finishes the screen, and even after it is destroyed the run goes on until
        // awaitRunEnd sees it end.
        activity.findViewById(R.id.background).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(OfflineManager.isStarted());
        awaitRunEnd();
        assertTrue(OfflineManager.isFinished());
        // The result stays in the status bar; tapping it opens the main screen, which opens the
        // offline screen showing the result.
        Notification done = notification("离线下载完成");
        // The saved intent is the one the notification's PendingIntent will send: the main screen,
        // with extra_next naming the offline screen to open next.
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ChannelMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(OfflineActivity.class.getName(), tap.getStringExtra("extra_next"));
        // The test opens the offline screen with extra_from_push itself instead of going through
        // the main screen. That shows the result and removes the result notification.
        Intent open = new Intent(app, OfflineActivity.class).putExtra("extra_from_push", true);
        activity = Robolectric.buildActivity(OfflineActivity.class, open).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.status)).getText().toString().startsWith("离线下载完成"));
        assertEquals(null, notification("离线下载完成"));

        // Stop cancels the run; the flag holds until the next start, which waits for the
        // stopped tasks.
        activity.findViewById(R.id.ok).performClick();
        activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        assertTrue(OfflineManager.isStarted());
        // Stop clears isStarted at once and sets canceled. It also removes the progress
        // notification and returns the screen to its idle panel.
        activity.findViewById(R.id.stop).performClick();
        assertFalse(OfflineManager.isStarted());
        assertTrue(OfflineManager.canceled);
        assertEquals(null, notification("已完成"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.in_idle).getVisibility());
        // A start while canceled is still set is refused with a toast and leaves the flag set.
        activity.findViewById(R.id.start).performClick();
        assertEquals("正在停止上次下载，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(OfflineManager.canceled);
        boolean restarted = false;
        // OfflineManager.start is retried each round until it returns true, which it does once the
        // stopped tasks are gone and canceled is cleared; the retries stop after 500 rounds.
        for (int i = 0; i < 500 && !restarted; i++) {
            idle(1);
            restarted = OfflineManager.start(app);
        }
        assertTrue(restarted);
        assertFalse(OfflineManager.canceled);
        awaitRunEnd();
        // The screen opened before the restart still shows the new run's finished status.
        assertTrue(((TextView) activity.findViewById(R.id.status)).getText().toString().startsWith("离线下载完成"));
    }
}
