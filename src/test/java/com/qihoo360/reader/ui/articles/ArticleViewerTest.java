/*
 * Runs Robolectric tests that reach the article viewer the way a user does, by tapping an article
 * cell on the main screen, and then check reading, paging, font size, the first-use tips, the
 * retry view, loading more articles, the result sent back to the list and link taps. `prepare`
 * resets the static state, `openFromList` launches the main screen and taps a cell, and `open`
 * builds the viewer from the intent that was captured. Touch helpers send raw MotionEvents, and
 * `idle` and `settle` step the looper and the pager's scroller because nothing is drawn. The
 * static `main`, `opened` and `controller` carry state between helpers, so a test may reopen or
 * end the viewer.
 */
package com.qihoo360.reader.ui.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.appinfo.crypto.HttpConfig;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.AppStart;
import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.lightbrowser.BrowserActivityLight;
import com.qihoo360.reader.ui.ChannelMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The article viewer as a user reaches it: a tap on an article of the main screen's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleViewerTest {

    /** The main screen the viewer was opened from, and the intent it sent. */
    public static ChannelMainActivity main;
    /**
     * Holds the captured start-for-result. Tests reuse its intent to reopen the viewer and to hand
     * the viewer's result back to `main`.
     */
    public static ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    public static void prepare() throws Exception {
        StubServer.ensureStarted();
        ArticleCacheRegistry.caches = null;
        // Sends the app's requests to the stub server. The retry test points this elsewhere to
        // make the body fetch fail.
        HttpConfig.baseUrl = StubServer.BASE + "/";
        AppSettings.setWelcomeVisible(false);
        // The main screen keeps one live instance per process; each test starts its own.
        java.lang.reflect.Field created = ChannelMainActivity.class.getDeclaredField("sCreated");
        created.setAccessible(true);
        created.set(null, false);
        // The first-use tips lie over the viewer until dismissed; only the tips test shows them.
        AppSettings.getPrefs().edit().putBoolean("viewer_once_tips_key", true).commit();
    }

    /** Runs the main looper for the given time, letting the pager settle as drawing would. */
    public static void idle(long millis) throws InterruptedException {
        // Steps 50 ms of looper time per round, with a 10 ms real sleep for background threads.
        // For example, 400 gives rounds at 0, 50, …, 400, which makes 9 rounds and 450 ms of
        // looper time.
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Taps the view in the middle, as a finger does. */
    public static void tap(android.app.Activity activity, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, so the events read as a tap and not
        // a drag or a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** Drags a finger across the pager: to the left (next article) or the right. */
    public static void swipe(ArticleViewerActivity viewer, boolean left) throws InterruptedException {
        View pager = viewer.viewPager;
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        // A left swipe runs from 90% to 10% of the pager's width. With a width of 480 at x 0, it
        // moves from 432 to 48.
        float from = at[0] + pager.getWidth() * (left ? 0.9f : 0.1f);
        float to = at[0] + pager.getWidth() * (left ? 0.1f : 0.9f);
        long down = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten MOVE events, 30 ms apart and each a tenth of the distance, give the pager a drag
        // with a steady velocity.
        for (int i = 1; i <= 10; i++) {
            float x = from + (to - from) * i / 10;
            viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP lands 30 ms after the last MOVE, which came at 300 ms, and at the end point, so
        // the pager can fling.
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, to, y, 0));
        settle(viewer);
    }

    /** Robolectric draws nothing unless asked, so the pager's scroll is stepped as a frame would. */
    public static void settle(ArticleViewerActivity viewer) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle(20);
            // Each call advances the pager's scroller by one step, standing in for the frame that
            // would do this on a device.
            viewer.viewPager.computeScroll();
        }
        // Once the scroll ends, the extra idle lets the page-change handling start the new page's
        // body load.
        idle(300);
    }

    /** The view of the main screen's list showing the article at position. */
    static View cellOf(View view, int position) {
        // Hidden subtrees are skipped, so only cells that are on screen can match.
        if (!view.isShown()) {
            return null;
        }
        // A match needs the position as its tag and also an id, so tagged views without an id are
        // passed over.
        if (Integer.valueOf(position).equals(view.getTag()) && view.getId() != View.NO_ID) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cellOf(((ViewGroup) view).getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the main screen, taps the article at position in its list and opens the viewer. */
    public static ArticleViewerActivity openFromList(int position) throws Exception {
        main = AppStart.launch();
        View cell = cellOf(main.getWindow().getDecorView(), position);
        assertNotNull(cell);
        tap(main, cell);
        // The viewer is started for a result, so the intent and request code are captured for a
        // later `receiveResult`.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ArticleViewerActivity.class.getName(), opened.intent.getComponent().getClassName());
        return open(opened.intent);
    }

    /** The viewer's controller, to end it as the system does. */
    public static ActivityController<ArticleViewerActivity> controller;

    public static ArticleViewerActivity open(Intent intent) throws Exception {
        // What the viewer starts comes next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The controller is kept so that tests can pause, stop and destroy this viewer instance.
        controller = Robolectric.buildActivity(ArticleViewerActivity.class, intent).setup();
        ArticleViewerActivity viewer = controller.get();
        awaitBody(viewer);
        return viewer;
    }

    /** The current page's list: header, body rows, footer. */
    public static ListView currentList(ArticleViewerActivity viewer) {
        // `currentPageIndex` picks the page slot shown now out of the pager's `pages` array.
        ArticlePage page = viewer.viewPager.pages[viewer.viewPager.currentPageIndex];
        return (ListView) page.pageView.findViewById(R.id.rd_article_detail_content);
    }

    /** Waits until the current page shows its body. */
    static void awaitBody(ArticleViewerActivity viewer) throws InterruptedException {
        // Waits up to 100 rounds of `idle(50)`. On a timeout it returns quietly, and the later
        // assertions on the body then fail.
        for (int i = 0; i < 100 && !(bodyText(viewer).length() > 0); i++) {
            idle(50);
        }
    }

    /** The text rows of the current page's body. */
    static String bodyText(ArticleViewerActivity viewer) {
        ListView list = currentList(viewer);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only rows of type 0 are text. Image rows carry a `source` instead and add nothing
            // here.
            if (item instanceof ArticleState && ((ArticleState) item).type == 0) {
                text.append(((ArticleState) item).text);
            }
        }
        return text.toString();
    }

    static Article shown(ArticleViewerActivity viewer) {
        return viewer.currentArticle();
    }

    @Test
    public void readingShowsTheTappedArticleAndSwipingPagesThroughTheChannel() throws Exception {
        ArticleViewerActivity viewer = openFromList(1);
        Article first = shown(viewer);
        ListView list = currentList(viewer);
        assertEquals("热门第23条：热门频道的一篇报道", textOf(list, R.id.rd_article_title));
        // `pubDate` is in seconds. The long literal keeps the multiplication by 1000 from
        // overflowing an int.
        assertEquals(ArticleHelper.formatTime(first.pubDate * 1000L), textOf(list, R.id.rd_article_time));
        assertEquals("来源于：央视新闻", textOf(list, R.id.rd_article_author));
        // The body came from the server, with each image after its paragraph.
        assertTrue(Article.load(cr(), first.id).downloaded);
        ArticleListAdapter rows = rows(viewer);
        // These rows come from the wrapped adapter without the header and footer: text at 0,
        // images at 1 and 3, five rows in all.
        assertEquals("这是热门频道第23篇文章的第一段。\n", ((ArticleState) rows.getItem(0)).text);
        assertEquals(StubServer.BASE + "/images/orange.png", ((ArticleState) rows.getItem(1)).source);
        assertEquals(StubServer.BASE + "/images/green.png", ((ArticleState) rows.getItem(3)).source);
        assertEquals(5, rows.getCount());
        // Showing the article marks it read in the store.
        assertEquals(1, Article.load(cr(), first.id).read);

        // Swiping left moves to the next position, which holds the article numbered one lower, 22
        // after 23.
        swipe(viewer, true);
        awaitBody(viewer);
        Article next = shown(viewer);
        assertEquals("热门第22条：热门频道的一篇报道", textOf(currentList(viewer), R.id.rd_article_title));
        assertTrue(bodyText(viewer).contains("第22篇文章的第一段"));
        assertEquals(1, Article.load(cr(), next.id).read);

        swipe(viewer, false);
        assertEquals(first.id, shown(viewer).id);
        assertEquals("热门第23条：热门频道的一篇报道", textOf(currentList(viewer), R.id.rd_article_title));
    }

    @Test
    public void fontButtonsStepTheBodySizeWithinItsLimitsAndTheSizeIsKept() throws Exception {
        ArticleViewerActivity viewer = openFromList(1);
        View larger = viewer.findViewById(R.id.rd_viewer_font_increase_horizonal);
        View smaller = viewer.findViewById(R.id.rd_viewer_font_decrease_horizonal);
        // The test steps one size down first, then up until the increase button disables at the
        // maximum.
        float size = bodyRow(viewer).getTextSize();
        smaller.performClick();
        idle(100);
        assertTrue(bodyRow(viewer).getTextSize() < size);
        while (larger.isEnabled()) {
            larger.performClick();
            idle(100);
        }
        // `textSize` is static on ArticleAdapter, so it shows the size for the whole process.
        assertEquals(ArticleAdapter.TEXT_SIZE_MAX, ArticleAdapter.textSize);
        assertEquals(viewer.getString(R.string.rd_font_uplimit), ShadowToast.getTextOfLatestToast());
        assertTrue(smaller.isEnabled());
        float max = bodyRow(viewer).getTextSize();
        assertTrue(max > size);
        // Ending the viewer through the whole lifecycle is what should keep the chosen size.
        controller.pause().stop().destroy();

        // The next start reads the kept size.
        ArticleAdapter.textSize = 23;
        ArticleViewerActivity next = open(opened.intent);
        assertEquals(max, bodyRow(next).getTextSize(), 0.01f);
        // At the maximum, a new viewer starts with the increase button disabled.
        assertFalse(next.findViewById(R.id.rd_viewer_font_increase_horizonal).isEnabled());
    }

    @Test
    public void tipsShowOnTheFirstOpenOnlyAndATapOrBackDismissesThem() throws Exception {
        // With the flag false the tips show on the next open.
        AppSettings.getPrefs().edit().putBoolean("viewer_once_tips_key", false).commit();
        ArticleViewerActivity viewer = openFromList(1);
        View tips = viewer.getWindow().getDecorView().findViewById(R.id.rd_viewer_oncetips_img);
        assertTrue(tips.isShown());
        // Back removes the tips and is consumed there, so the viewer keeps running.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(viewer.getWindow().getDecorView().findViewById(R.id.rd_viewer_oncetips_img));
        assertFalse(viewer.isFinishing());
        controller.pause().stop().destroy();

        // After the tips have shown once, the next open leaves them out.
        assertNull(open(opened.intent).getWindow().getDecorView().findViewById(R.id.rd_viewer_oncetips_img));

        AppSettings.getPrefs().edit().putBoolean("viewer_once_tips_key", false).commit();
        viewer = open(opened.intent);
        tap(viewer, viewer.getWindow().getDecorView().findViewById(R.id.rd_viewer_oncetips_img));
        assertNull(viewer.getWindow().getDecorView().findViewById(R.id.rd_viewer_oncetips_img));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void aBodyThatFailsToLoadShowsTheRetryViewWhichLoadsItOnceTheServerAnswers() throws Exception {
        main = AppStart.launch();
        // The base URL is changed after the main list has loaded, so only the viewer's body fetch
        // goes to a host the stub server doesn't serve and fails.
        HttpConfig.baseUrl = "http://config.example:1/";
        tap(main, cellOf(main.getWindow().getDecorView(), 1));
        opened = shadowOf(main).getNextStartedActivityForResult();
        ArticleViewerActivity viewer = open(opened.intent);
        // Gives the failing request time to report, so that the retry view appears.
        idle(1000);
        View page = viewer.viewPager.pages[viewer.viewPager.currentPageIndex].pageView;
        View retry = page.findViewById(R.id.rd_article_detail_load_failure_view);
        assertTrue(retry.isShown());
        assertEquals("", bodyText(viewer));

        // With the stub server restored, the refresh button must load the body and hide the
        // loading view.
        HttpConfig.baseUrl = StubServer.BASE + "/";
        page.findViewById(R.id.rd_article_detail_load_refresh).performClick();
        awaitBody(viewer);
        assertTrue(bodyText(viewer).contains("第23篇文章的第一段"));
        assertFalse(viewer.viewPager.pages[viewer.viewPager.currentPageIndex].pageView
                .findViewById(R.id.rd_article_detail_loading).isShown());
    }

    @Test
    public void swipingPastTheLastArticleLoadsOlderOnesUntilTheRealEnd() throws Exception {
        // The lowest article of the list's first page; the list holds the newest page.
        ArticleViewerActivity viewer = openFromList(6);
        // The viewer's adapter covers every stored row of the channel, not just the list's first
        // page.
        int stored = ChannelStore.getStore("hots_apad").countAll(cr());
        assertEquals(stored, viewer.adapter.getCount());
        // The loop swipes until it reaches the last stored article, position `stored - 1`.
        while (viewer.viewPager.getPosition() < stored - 1) {
            swipe(viewer, true);
        }

        // Past the last stored article the older ones come from the server.
        swipe(viewer, true);
        awaitBody(viewer);
        assertTrue(viewer.adapter.getCount() > stored);
        assertEquals(stored, viewer.viewPager.getPosition());
        // The older articles are stored too, so the count in the store matches the adapter again.
        assertEquals(ChannelStore.getStore("hots_apad").countAll(cr()), viewer.adapter.getCount());
        assertTrue(bodyText(viewer).contains("第一段"));
        while (viewer.viewPager.getPosition() < viewer.adapter.getCount() - 1) {
            swipe(viewer, true);
        }
        assertEquals("热门第1条：热门频道的一篇报道", textOf(currentList(viewer), R.id.rd_article_title));

        // At the real end the viewer says so and goes back to the last article.
        swipe(viewer, true);
        // The extra wait lets the server answer that nothing older exists before the pager settles
        // back.
        idle(1000);
        settle(viewer);
        assertEquals(viewer.getString(R.string.rd_article_last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(viewer.adapter.getCount() - 1, viewer.viewPager.currentPosition);
        assertEquals("热门第1条：热门频道的一篇报道", shown(viewer).title);
    }

    @Test
    public void theListMovesToTheArticleLastRead() throws Exception {
        // The test opens position 6 and swipes once, so position 7 is the one reported back.
        ArticleViewerActivity viewer = openFromList(6);
        swipe(viewer, true);
        assertEquals(7, viewer.viewPager.getPosition());
        // Closing finishes the viewer with position 7 and a loaded result of 0 in the result
        // intent.
        viewer.findViewById(R.id.rd_viewer_close_horizonal).performClick();
        assertTrue(viewer.isFinishing());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(7, result.getIntExtra("detail_position", -1));
        assertEquals(0, result.getIntExtra("detail_loaded_result", -2));
        controller.pause().stop().destroy();

        // Delivering the result to the main screen makes it move its list to the page holding
        // position 7.
        shadowOf(main).receiveResult(opened.intent, shadowOf(viewer).getResultCode(), result);
        idle(1000);
        ListView list = shownList(main.getWindow().getDecorView());
        assertEquals(ArticleChannelVerticleListAdapter.pageOfPosition(7), list.getFirstVisiblePosition());
    }

    /** Native graphics measure the text, so the tap lands on the link's characters. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnALinkInTheBodyOpensItInTheBrowser() throws Exception {
        ArticleViewerActivity viewer = openFromList(1);
        // The link is in the last paragraph, the row above the footer; the host lays the list
        // out only when asked.
        ListView list = currentList(viewer);
        // The count includes the header and footer, so `count - 2` is the last body row, the one
        // with the link.
        list.setSelection(list.getCount() - 2);
        // The list is measured at its current size and laid out again so that its children exist
        // for the search below.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        TextView body = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).getText().toString().contains("原文")) {
                body = (TextView) list.getChildAt(i);
            }
        }
        // Adding 1 puts the tap inside the link text rather than on its first edge.
        int link = body.getText().toString().indexOf("原文") + 1;
        android.text.Layout layout = body.getLayout();
        int line = layout.getLineForOffset(link);
        int[] at = new int[2];
        body.getLocationInWindow(at);
        // The x position adds the window location, the padding and the glyph offset. The y
        // position is the middle of the link's line.
        float x = at[0] + body.getTotalPaddingLeft() + layout.getPrimaryHorizontal(link);
        float y = at[1] + body.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A tap on the link starts BrowserActivityLight with the article's page URL as its data.
        Intent browser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(BrowserActivityLight.class.getName(), browser.getComponent().getClassName());
        assertEquals(StubServer.BASE + "/reader/page?channel=hots_apad&contentid=1023", browser.getDataString());
    }

    static ListView shownList(View view) {
        // A depth-first search over visible views returns the first ArticleListView it finds.
        if (view.isShown() && view instanceof ArticleListView) {
            return (ListView) view;
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static android.content.ContentResolver cr() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ArticleListAdapter rows(ArticleViewerActivity viewer) {
        // The header and footer make the list wrap its adapter in a HeaderViewListAdapter, so it
        // is unwrapped to reach the body rows.
        return (ArticleListAdapter) ((android.widget.HeaderViewListAdapter) currentList(viewer).getAdapter()).getWrappedAdapter();
    }

    /** A body text row on screen. */
    static TextView bodyRow(ArticleViewerActivity viewer) {
        ListView list = currentList(viewer);
        // Returns the first TextView among the laid-out children, or null if none is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                return (TextView) list.getChildAt(i);
            }
        }
        return null;
    }
}
