/*
 * Drives ChannelStore and CachedArticle against the stub server through the app's content
 * resolver. The tests cover refreshing a channel's newest page, paging back to its oldest article,
 * syncing one article's body, reporting failures and deleting a channel's rows. Every asynchronous
 * call gets a fresh Listener, which implements both callback interfaces, and await pumps the main
 * looper until a callback arrives. setUp resets the cache registry and points HttpConfig.baseUrl
 * at the stub server before every test, which also undoes the failing URL that
 * failuresReachTheListener sets.
 */
package com.qihoo360.reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.appinfo.crypto.HttpConfig;
import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.data.ArticleProvider;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.db.channel.CachedArticle;
import com.qihoo360.reader.store.LoadListener;
import com.qihoo360.reader.store.SyncListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelStoreTest {
    /**
     * Records what each callback passed. The fields start at -1, null or false, so an assertion
     * can tell a callback that never came. calls is volatile so that a callback delivered off the
     * main thread is seen by the polling loop.
     */
    static class Listener implements SyncListener, LoadListener {
        volatile int calls;
        int progress = -1;
        int total = -1;
        long[] extraIds;
        Boolean finished;
        boolean done;
        int failed = -1;

        public void onProgress(int value) { progress = value; calls++; }
        /**
         * total keeps the count passed as first, and extraIds keeps the newItems array; the tests
         * read extraIds[0] as the pinned article.
         */
        public void onItemsLoaded(long sinceId, long maxId, int first, long[] newItems, boolean hasMore) {
            total = first; extraIds = newItems; calls++;
        }
        public void onFinished(boolean success) { finished = success; calls++; }
        public void onDone() { done = true; calls++; }
        public void onFailed(int reason) { failed = reason; calls++; }

        /**
         * Polls up to 500 rounds of about 20 ms. assertEquals(1, calls) fails both when nothing
         * arrived (0) and when a second callback came (2).
         */
        Listener await() throws InterruptedException {
            for (int i = 0; i < 500 && calls == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, calls);
            return this;
        }
    }

    private ContentResolver cr;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        ArticleCacheRegistry.caches = null;
        HttpConfig.baseUrl = StubServer.BASE + "/";
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Listener refresh(ChannelStore store) throws InterruptedException {
        Listener listener = new Listener();
        store.refreshAll(cr, listener, true);
        return listener.await();
    }

    /**
     * Reads page 0 of the store, fails if it has no row at position, and closes the cursor once
     * the row is copied out.
     */
    private CachedArticle row(ChannelStore store, int position) {
        Cursor c = store.queryPage(cr, 0);
        assertTrue(c.moveToPosition(position));
        CachedArticle article = CachedArticle.fromCursorFull(c);
        c.close();
        return article;
    }

    @Test
    public void refreshStoresTheNewestPageWithThePinnedArticleFirst() throws Exception {
        ChannelStore news = ChannelStore.getStore("news");
        Listener listener = refresh(news);
        // Either page size is accepted. The pinned article 2048 comes on top of the page, so with
        // total 30 the channel holds 31 rows, with the pinned one first.
        assertTrue(listener.total == 18 || listener.total == 30);
        assertEquals(2048, listener.extraIds[0]);
        assertEquals(listener.total + 1, news.countAll(cr));
        assertEquals(2048, row(news, 0).contentId);
        assertEquals(0, ChannelStore.getStore("society").countAll(cr));
        assertTrue(news.isFresh(cr));
    }

    @Test
    public void loadingOlderPagesAppendsUntilTheEnd() throws Exception {
        ChannelStore news = ChannelStore.getStore("news");
        int pageSize = refresh(news).total;
        int stored = news.countAll(cr);
        // Each round either appends at most one page, adding exactly total rows, or reports
        // finished and ends the loop.
        for (int page = 0; page < 5; page++) {
            Listener listener = new Listener();
            news.refreshAndNotify(cr, listener, true);
            listener.await();
            if (listener.finished != null) {
                break;
            }
            assertTrue(listener.total <= pageSize);
            assertEquals(stored + listener.total, news.countAll(cr));
            stored = news.countAll(cr);
        }
        // Both page sizes reach 48 rows: 31 then 17 more, or 19, 18 and 11. The oldest article,
        // 2001, ends up last.
        assertEquals(48, stored);
        assertEquals(2001, row(news, 47).contentId);
        // Past the end, the task reports no more at once.
        Listener again = new Listener();
        news.refreshAndNotify(cr, again, true);
        assertEquals(Boolean.FALSE, again.await().finished);
    }

    @Test
    public void syncFillsTheBodyAndMarkReadKeepsTheFlag() throws Exception {
        ChannelStore news = ChannelStore.getStore("news");
        refresh(news);
        // Row 1, below the pinned row, comes from the list without a body.
        CachedArticle article = row(news, 1);
        assertTrue(TextUtils.isEmpty(article.description));

        Listener listener = new Listener();
        article.sync(cr, listener);
        assertTrue(listener.await().done);
        // Loading the row back by id shows that sync filled in the body and the downloaded flag
        // without changing list fields such as author.
        Article stored = Article.load(cr, article.id);
        assertTrue(stored.description.contains("第一段"));
        assertTrue(stored.downloaded);
        assertEquals(article.author, stored.author);

        stored.markRead(cr);
        assertEquals(1, Article.load(cr, article.id).read);
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // An article that was never stored, with a content id the stub server has no body for,
        // must fail with reason 1.
        CachedArticle missing = new CachedArticle();
        missing.channel = "news";
        missing.contentId = 99999;
        Listener body = new Listener();
        missing.sync(cr, body);
        assertEquals(1, body.await().failed);

        HttpConfig.baseUrl = "http://config.example:1/";
        Listener listener = refresh(ChannelStore.getStore("news"));
        // With the base URL unusable, the only callback is onProgress(0); nothing is stored and
        // the cache reports no more pages.
        assertEquals(0, listener.progress);
        assertEquals(0, ChannelStore.getStore("news").countAll(cr));
        assertFalse(((com.qihoo360.reader.db.channel.ArticleCache) ChannelStore.getStore("news")).hasMore());
    }

    @Test
    public void deleteAllClearsOnlyItsChannelAndSparesStarredArticles() throws Exception {
        ChannelStore news = ChannelStore.getStore("news");
        ChannelStore hots = ChannelStore.getStore("hots_apad");
        refresh(news);
        int hotsCount = refresh(hots).total + 1;
        CachedArticle starred = row(news, 2);
        ContentValues star = new ContentValues();
        star.put("star", 1);
        ArticleProvider.updateArticle(cr, "news", starred.contentId, star);

        // After deleteAll, countAll is 0 while the starred row still loads by id, so countAll
        // leaves that row out.
        news.deleteAll(cr);
        assertEquals(0, news.countAll(cr));
        assertEquals(hotsCount, hots.countAll(cr));
        assertNotNull(Article.load(cr, starred.id));

        // A refresh that brings the starred article back shows it again, once.
        int total = refresh(news).total;
        // The refresh counts total plus the pinned row again, and the content-id query finds a
        // single row. The starred row is therefore shown again, not duplicated, and it keeps its
        // star.
        assertEquals(total + 1, news.countAll(cr));
        Cursor c = cr.query(ArticleColumns.contentUri, null, "content_id=?",
                new String[] { String.valueOf(starred.contentId) }, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(1, Article.load(cr, starred.id).star);
        assertNull(Article.load(cr, 100000));
    }
}
