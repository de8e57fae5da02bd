/*
 * Drives the main channel screen, started through AppStart.launch, against the stub server. The
 * tests cover the first start with the welcome pages and the shortcut request, dismissing the last
 * welcome page by overscroll, and switching, refreshing, paging and opening articles. They also
 * cover statistics for channel swipes, the reader menu and back key, and start intents. setUp
 * points HttpConfig at the stub server, clears ArticleCacheRegistry.caches, and resets the private
 * sCreated flag, so every launch starts from scratch. settle, frames and until advance the main
 * looper with short real sleeps, so background loads get done between steps. frames also draws the
 * window so scroll animations move. The tree walkers find shown texts, channel tabs and loaded
 * images by their view state rather than by position.
 */
package com.qihoo360.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.appinfo.crypto.HttpConfig;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.AppStart;
import com.qihoo360.reader.R;
import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.data.SubscriptionColumns;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.ui.articles.ArticleViewerActivity;
import com.qihoo360.reader.ui.channels.ScrollLayout;
import com.qihoo360.reader.ui.offline.OfflineActivity;
import com.qihoo360.reader.ui.offline.ScheduleOfflineTipActivity;
import com.qihoo360.reader.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The main screen's jobs, from the start the launcher makes (AppStart.launch()).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // Cleared so the registry does not carry caches from an earlier test into this one.
        ArticleCacheRegistry.caches = null;
        // The trailing slash is included, so paths appended to baseUrl need no leading slash.
        HttpConfig.baseUrl = StubServer.BASE + "/";
        app = RuntimeEnvironment.getApplication();
        // The screen allows one live instance per process; earlier tests may have left theirs open.
        Field created = ChannelMainActivity.class.getDeclaredField("sCreated");
        // The field is private, so it needs setAccessible. It is static, so it is set with a null
        // target.
        created.setAccessible(true);
        created.set(null, false);
    }

    /** Runs the main looper for ms of clock time, letting background loads finish between steps. */
    private static void settle(long ms) throws InterruptedException {
        // Steps the looper 50 ms at a time up to and including ms. settle(500) runs 11 steps, 550
        // ms of looper time. Each 10 ms real sleep lets background threads post their results.
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * The host does not draw the window, so each 16 ms step draws it as the display would; the
     * drawing runs the views' scroll animations (computeScroll).
     */
    private static void frames(Activity activity, long ms) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the window must already be laid out: a zero
        // width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // For ms = 1000 this draws 63 frames, each after a 16 ms looper step.
        for (long t = 0; t <= ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
            Thread.sleep(5);
        }
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times, each time settle(50), which is two 50 ms looper steps. The
        // assertion that follows makes a timeout fail the test instead of passing silently.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            settle(50);
        }
        assertTrue(condition.call());
    }

    private static List<TextView> shownTexts(View view, List<TextView> out) {
        // Only shown, non-empty TextViews are collected, and a hidden group's subtree is skipped
        // entirely, so texts in hidden tabs or pages never match.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((TextView) view);
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns the first exact match in tree order, or null when no shown text equals it.
     */
    private static TextView shownText(View root, String text) {
        for (TextView view : shownTexts(root, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        AppStart.collectTexts(root, out);
        return out.toString();
    }

    /** The channel tabs of the title bar: its text views that carry a channel. */
    private static List<TextView> tabs(View view, List<TextView> out) {
        // A TextView counts as a tab only when its tag is an ArticleIndex, so other title-bar
        // texts are left out. The walk does not check visibility, so tabs scrolled out of view
        // still count.
        if (view instanceof TextView && view.getTag() instanceof com.qihoo360.reader.db.ArticleIndex) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabs(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static int left(View view) {
        int[] at = new int[2];
        // Screen coordinates, so the result can be compared with the indicator's translation in
        // barLeft.
        view.getLocationOnScreen(at);
        return at[0];
    }

    /** Where the title bar's indicator rests, at the end of its last slide. */
    private static float barLeft(ChannelMainActivity main) {
        Transformation end = new Transformation();
        // Asking for the transformation at a time far beyond any slide's end gives the indicator's
        // end position. Its x translation is compared with a tab's left edge.
        main.titleBar.findViewById(R.id.animation_bar).getAnimation().getTransformation(Long.MAX_VALUE / 2, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** Article images of view that show their bitmap from the server. */
    private static int loadedImages(View view) {
        // Counts a view when its id is the article snapshot and its tag is "LOADED", then adds the
        // counts of its children.
        int images = view.getId() == R.id.rd_article_snapshot && "LOADED".equals(view.getTag()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                images += loadedImages(((ViewGroup) view).getChildAt(i));
            }
        }
        return images;
    }

    private static ListView list(ChannelMainActivity main) {
        // Reads the list from whichever channel page is current, so after a switch it returns the
        // new channel's list.
        return (ListView) main.channelSwitchView.getCurrentFragment().getView().findViewById(R.id.rd_article_lister);
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        // Every event of one gesture keeps the same down time while its event time is now. The
        // event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger pulls the list down from its top. */
    private static void pull(ListView list) {
        long down = SystemClock.uptimeMillis();
        // The pull starts 10 px from the top and moves in 20 px steps from 30 to 250, twelve
        // moves, then lifts at 250.
        touch(list, MotionEvent.ACTION_DOWN, 100, 10, down);
        for (int y = 30; y <= 250; y += 20) {
            touch(list, MotionEvent.ACTION_MOVE, 100, y, down);
        }
        touch(list, MotionEvent.ACTION_UP, 100, 250, down);
    }

    /** A finger drags across the channel pages, to the previous channel or the next. */
    private static void swipe(ChannelMainActivity main, boolean toPrevious) throws InterruptedException {
        View pager = main.channelSwitchView;
        long down = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // To the previous channel the finger starts 20 px from the left edge and moves right in 40
        // px steps; to the next, the mirror image. For a width of 480 going to the previous
        // channel, the moves run 60 to 440 and the finger lifts at 460.
        int from = toPrevious ? 20 : pager.getWidth() - 20;
        int step = toPrevious ? 40 : -40;
        touch(pager, MotionEvent.ACTION_DOWN, from, y, down);
        for (int x = from + step; x > 20 && x < pager.getWidth() - 20; x += step) {
            touch(pager, MotionEvent.ACTION_MOVE, x, y, down);
        }
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() - from, y, down);
        // A second of drawn frames lets the page's scroll animation reach its rest.
        frames(main, 1000);
    }

    /** A tap in the middle of view, given to the list as the finger gives it. */
    private static void tap(ListView list, View cell) throws Exception {
        int[] at = new int[2];
        int[] origin = new int[2];
        cell.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The list gets the events in its own coordinates, so the cell's window position is taken
        // relative to the list's.
        float x = at[0] - origin[0] + cell.getWidth() / 2f;
        float y = at[1] - origin[1] + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        // The 50 ms between down and up keeps it a tap while letting the list register the press
        // before the release.
        settle(50);
        touch(list, MotionEvent.ACTION_UP, x, y, down);
        settle(300);
    }

    @Test
    public void firstStartShowsTheCatalogueAndTheWelcomeAndAddsTheShortcutOnce() throws Exception {
        // A stored row with an excluded name does not become a tab.
        ContentValues excluded = new ContentValues();
        excluded.put("channel", "my_collection");
        excluded.put("title", "我的收藏");
        ArticleCacheRegistry.init();
        // The excluded-name row is stored before launch, so the screen finds it when it builds its
        // tabs.
        app.getContentResolver().insert(SubscriptionColumns.contentUri, excluded);

        // The launcher knows the app's icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.rd_icon));
        ChannelMainActivity main = AppStart.launch();
        View screen = main.getWindow().getDecorView();
        List<TextView> tabs = tabs(main.titleBar, new ArrayList<TextView>());
        // Twelve tabs, the first 热门, and no tab for the stored excluded row.
        assertEquals(12, tabs.size());
        assertEquals("热门", tabs.get(0).getText().toString());
        assertFalse(texts(main.titleBar).contains("我的收藏"));

        // Job 1: the first channel's rows, under the welcome pages, show the server's titles,
        // times and images.
        View welcome = screen.findViewById(R.id.top_container);
        assertTrue(welcome.isShown());
        // Half a second lets the first channel's list load its rows and images from the server.
        settle(500);
        View page = list(main).getChildAt(0);
        String rows = texts(page);
        assertTrue(rows, rows.contains("热门第24条"));
        // Accepts either a dashed date anywhere in the text or a relative time containing 前. The
        // (?s) flag lets the pattern run across line breaks.
        assertTrue(rows, rows.matches("(?s).*\\d+-\\d+-\\d+.*|.*前.*"));
        assertTrue(loadedImages(page) > 0);

        // Job 2: the agreement links open their pages.
        TextView plan = (TextView) screen.findViewById(R.id.user_plan);
        ClickableSpan[] links = ((Spanned) plan.getText()).getSpans(0, plan.length(), ClickableSpan.class);
        // Two links: the first opens the statement, the second the privacy page.
        assertEquals(2, links.length);
        links[0].onClick(plan);
        Intent statement = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateStateActivity.class.getName(), statement.getComponent().getClassName());
        assertEquals(app.getString(R.string.user_statement_html_path_start), statement.getStringExtra("url"));
        links[1].onClick(plan);
        assertEquals(app.getString(R.string.user_privacy_html_path_start),
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // Unticking the plan and closing dismisses the pages and keeps the choice.
        ((CheckBox) screen.findViewById(R.id.checkbox)).performClick();
        screen.findViewById(R.id.close).performClick();
        // 1.5 s covers both the dismissal and the shortcut request that follows a second later.
        settle(1500);
        assertFalse(welcome.isShown());
        assertFalse(AppSettings.isUxPlanJoined());

        // Job 10: a second later the launcher shortcut is asked for, with the app's name and icon.
        List<Intent> shortcuts = new ArrayList<Intent>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts.add(sent);
            }
        }
        // The launcher shortcut must be asked for exactly once on a first start.
        assertEquals(1, shortcuts.size());
        assertEquals(app.getString(R.string.rd_app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);

        // The next start shows neither the welcome pages nor asks for the shortcut again.
        main.finish();
        // Clearing the recorded broadcasts means the loop below sees only the second start's.
        shadowOf(app).clearBroadcastIntents();
        ChannelMainActivity again = AppStart.launch();
        settle(1500);
        // On a later start the welcome container is not in the view tree at all.
        assertNull(again.findViewById(R.id.top_container));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()));
        }
    }

    @Test
    public void overscrollingTheLastWelcomePageDismissesIt() throws Exception {
        ChannelMainActivity main = AppStart.launch();
        ScrollLayout pages = (ScrollLayout) main.findViewById(R.id.container);
        // Three welcome pages, so the last one begins at x = 2 × width.
        assertEquals(3, pages.getChildCount());
        int width = pages.getWidth();
        // On the last page, after a tap in its middle, a drag further left past a third of the
        // width that starts on the plan's text, which takes the finger first.
        pages.scrollTo(width * 2, 0);
        long down = SystemClock.uptimeMillis();
        // The tap in the middle comes first, before the drag that starts over the plan text.
        touch(pages, MotionEvent.ACTION_DOWN, width / 2, 100, down);
        touch(pages, MotionEvent.ACTION_UP, width / 2, 100, down);
        settle(500);
        View plan = main.findViewById(R.id.user_plan);
        int[] at = new int[2];
        int[] origin = new int[2];
        plan.getLocationInWindow(at);
        pages.getLocationInWindow(origin);
        // The drag runs along the plan text's vertical middle, relative to the pages view.
        int y = at[1] - origin[1] + plan.getHeight() / 2;
        down = SystemClock.uptimeMillis();
        // The drag starts 60 px from the right edge and moves left in width / 16 steps while x
        // stays above width / 5. For width 480 that is 420, 390, ... 120: eleven moves, 324 px,
        // more than a third of the width.
        touch(pages, MotionEvent.ACTION_DOWN, width - 60, y, down);
        for (int x = width - 60; x > width / 5; x -= width / 16) {
            touch(pages, MotionEvent.ACTION_MOVE, x, y, down);
        }
        // A relayout in the middle of the drag leaves the page where the finger has it.
        plan.requestLayout();
        // Measuring again with exact sizes plays a relayout during the drag. The scroll must still
        // be past the last page's start, so the overscroll survives it.
        pages.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pages.getHeight(), View.MeasureSpec.EXACTLY));
        assertTrue(pages.getScrollX() > width * 2);
        // Lifting at width / 5 ends the overscroll past the last page, which dismisses the
        // welcome.
        touch(pages, MotionEvent.ACTION_UP, width / 5, y, down);
        settle(1500);
        assertFalse(main.findViewById(R.id.top_container).isShown());
        // The welcome is off for later starts, and the plan stays joined because its box was never
        // touched.
        assertFalse(AppSettings.shouldShowWelcome());
        assertTrue(AppSettings.isUxPlanJoined());
    }

    @Test
    public void switchRefreshLoadMoreAndOpenAnArticle() throws Exception {
        // Society was fetched a moment ago, and its two newest articles have come since.
        ContentResolver cr = app.getContentResolver();
        // Fetches society, deletes every stored article whose content_id is above 3004, then marks
        // the channel synced now. The list looks fresh while the server still has two newer
        // articles.
        ChannelStore.getStore("society").refresh(cr, null, 0, true, false);
        cr.delete(ArticleColumns.contentUri, "channel=? AND content_id>?", new String[] { "society", "3004" });
        ChannelStore.getStore("society").getInfo(cr).markSynced(cr, System.currentTimeMillis());
        // Hiding the welcome keeps its pages from covering the list.
        AppSettings.setWelcomeVisible(false);
        ChannelMainActivity main = AppStart.launch();

        // Job 3: tapping the society tab shows its stored list, and the tab bar marks the tab.
        TextView societyTab = tabs(main.titleBar, new ArrayList<TextView>()).get(2);
        societyTab.performClick();
        until(() -> texts(list(main)).contains("社会第4条"));
        assertEquals(2, main.channelSwitchView.getPosition());
        // A tolerance of 1 px allows for rounding between the indicator's float translation and
        // the tab's integer position.
        assertEquals(left(societyTab), barLeft(main), 1f);
        // Society is fresh, so its offline count tip comes first.
        View tips = main.channelSwitchView.getCurrentFragment().getView().findViewById(R.id.rd_article_list_loaded_tips);
        until(() -> tips.isShown() && ((TextView) tips).getText().toString().startsWith("已离线下载"));

        // Job 4: pulling the list down from its top fetches the two new articles and shows how
        // many came.
        pull(list(main));
        // A pull on a fresh list fetches the two deleted articles, and the tip states the count.
        until(() -> tips.isShown() && ((TextView) tips).getText().toString().startsWith("更新了"));
        assertEquals("更新了 2 篇文章", ((TextView) tips).getText().toString());
        assertTrue(texts(list(main)).contains("社会第6条"));
        // A second pull finds nothing new and says so.
        pull(list(main));
        String noUpdate = app.getString(R.string.rd_article_no_update);
        // A second pull finds nothing new and shows the no-update text instead of a count.
        until(() -> tips.isShown() && noUpdate.equals(((TextView) tips).getText().toString()));

        // Swiping right shows the previous channel, news, fetched from the server, and the tab
        // bar follows.
        swipe(main, true);
        // Swiping to the previous channel goes from society at 2 to news at 1.
        until(() -> texts(list(main)).contains("新闻第"));
        assertEquals(1, main.channelSwitchView.getPosition());
        assertEquals(left(tabs(main.titleBar, new ArrayList<TextView>()).get(1)), barLeft(main), 1f);

        // Job 5: scrolling to the end appends the older pages until the footer says there are no more.
        ListView list = list(main);
        String noMore = app.getString(R.string.rd_article_list_no_more);
        // Up to ten rounds scroll to the adapter's end and wait 800 ms each, so every round can
        // load the next older page, until the footer shows the no-more text.
        for (int i = 0; i < 10 && shownText(list, noMore) == null; i++) {
            int pages = list.getAdapter().getCount();
            list.smoothScrollToPosition(pages);
            settle(800);
        }
        assertNotNull(shownText(list, noMore));
        android.database.Cursor all = app.getContentResolver().query(ArticleColumns.contentUri, null,
                "channel=?", new String[] { "news" }, null);
        // All 48 news articles end up stored once paging has reached the end.
        assertEquals(48, all.getCount());
        all.close();
        // The last page, which holds only the oldest article, is there too.
        android.database.Cursor ordered = ChannelStore.getStore("news").queryPage(cr, 0);
        ordered.moveToLast();
        String oldest = ordered.getString(ordered.getColumnIndex("title"));
        ordered.close();
        list.smoothScrollToPosition(list.getAdapter().getCount());
        settle(800);
        assertNotNull(shownText(list, oldest));

        // Job 6: tapping a row opens the viewer on it; back in the list the row is read and the
        // list stays where it was.
        list.setSelection(1);
        settle(500);
        View cell = list.getChildAt(0).findViewById(R.id.rd_article_cell_2);
        TextView title = (TextView) cell.findViewById(R.id.rd_text_cell_title);
        String tapped = title.getText().toString();
        tap(list, cell);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("news", viewer.getStringExtra("channel"));
        // list_position indexes the queryPage(cr, 0) cursor: the row at that position has the
        // tapped title.
        int position = viewer.getIntExtra("list_position", -1);
        android.database.Cursor rows = ChannelStore.getStore("news").queryPage(cr, 0);
        assertTrue(rows.moveToPosition(position));
        assertEquals(tapped, rows.getString(rows.getColumnIndex("title")));
        rows.close();
        ActivityController<ArticleViewerActivity> opened = Robolectric.buildActivity(ArticleViewerActivity.class, viewer).setup();
        settle(500);
        opened.get().finish();
        // The viewer's result goes back to the main screen as when it closes, so the list can mark
        // the row read.
        shadowOf(main).receiveResult(viewer, opened.get().hashCode(), shadowOf(opened.get()).getResultIntent());
        settle(1000);
        // The list stays where it was, at row 1, and the tapped title takes the read colour.
        assertEquals(1, list.getFirstVisiblePosition());
        TextView row = shownText(list, tapped);
        assertNotNull(row);
        assertEquals(app.getResources().getColor(R.color.rd_article_cell_title_read), row.getCurrentTextColor());

        // Without network the refresh button's refresh says so, and the scheduled-offline tip opens.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here and restored at the end, so only this part of the test
        // runs offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Cleared so the next started activity is the one the offline refresh starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.page_reflesh).performClick();
        String offline = app.getString(R.string.rd_article_network_expception);
        TextView newsTips = (TextView) main.channelSwitchView.getCurrentFragment().getView()
                .findViewById(R.id.rd_article_list_loaded_tips);
        until(() -> offline.equals(newsTips.getText().toString()));
        assertEquals(ScheduleOfflineTipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    @Test
    public void channelSwipesAreCountedOnce() throws Exception {
        AppSettings.setWelcomeVisible(false);
        ChannelMainActivity main = AppStart.launch();
        // Two swipes to the next channel move from position 0 to 2. The statistics for today,
        // keyed by yyyyMMdd, must count the swipe key once, not twice.
        swipe(main, false);
        swipe(main, false);
        assertEquals(2, main.channelSwitchView.getPosition());
        Hashtable<?, ?> today = (Hashtable<?, ?>) StatisticsManager.getInstance().getStatistics(app)
                .get(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(1, today.get(UXKeys.KEY_1002012.getId()));
    }

    @Test
    public void readerMenuAndBack() throws Exception {
        AppSettings.setWelcomeVisible(false);
        ChannelMainActivity main = AppStart.launch();

        // Job 7: the MENU key opens the menu; locking keeps the orientation and a resume applies it.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(main.findViewById(R.id.reader_menu_container).isShown());
        main.findViewById(R.id.reader_screen_lock).performClick();
        int locked = AppSettings.getOrientationLock();
        assertTrue(locked != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The requested orientation is reset by hand, so the check shows that onResume reapplies
        // the stored lock.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        main.onResume();
        assertEquals(locked, main.getRequestedOrientation());
        main.findViewById(R.id.page_menu).performClick();
        // Reopening the menu and pressing lock again releases it back to unspecified.
        main.findViewById(R.id.reader_screen_lock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, AppSettings.getOrientationLock());

        // Night mode re-themes this screen and the other open ones.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        main.findViewById(R.id.page_menu).performClick();
        main.findViewById(R.id.reader_mode_switcher).performClick();
        settle(200);
        assertTrue(AppSettings.isNightMode());
        assertEquals(app.getResources().getColor(R.color.rd_night_bg),
                ((ColorDrawable) main.findViewById(R.id.root).getBackground()).getColor());
        assertNotNull(main.getWindow().getDecorView().findViewById(R.id.night_mask));
        // A screen brightness of zero or more means the window sets its own brightness; a negative
        // value keeps the system's.
        assertTrue(main.getWindow().getAttributes().screenBrightness >= 0);
        assertNotNull(about.getWindow().getDecorView().findViewById(R.id.night_mask));
        main.findViewById(R.id.page_menu).performClick();
        main.findViewById(R.id.reader_mode_switcher).performClick();
        settle(200);
        // Switching back removes the night mask from the other screen as well.
        assertNull(about.getWindow().getDecorView().findViewById(R.id.night_mask));

        // The other entries open their screens.
        int[] entries = { R.id.offline_download, R.id.app_about, R.id.user_feedback, R.id.settings };
        Class<?>[] screens = { OfflineActivity.class, AboutActivity.class, FeedBackActivity.class, SettingsActivity.class };
        // entries and screens are parallel. The menu is reopened on each pass because each entry
        // closes it.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(R.id.page_menu).performClick();
            main.findViewById(entries[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(main.findViewById(R.id.reader_menu_container).isShown());
        }

        // Job 8: back first closes an open menu, then asks for a second press, which exits.
        main.findViewById(R.id.page_menu).performClick();
        // Toasts are reset, so the null check shows that the first back press only closed the
        // menu.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.findViewById(R.id.reader_menu_container).isShown());
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A third press, the second since the menu closed, finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // Exit in the menu closes every screen.
        ChannelMainActivity next = AppStart.launch();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        next.findViewById(R.id.page_menu).performClick();
        // Exit in the menu finishes both the main screen and the About screen opened after it.
        next.findViewById(R.id.app_exit).performClick();
        settle(100);
        assertTrue(next.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void intentsOpenTheirChannelArticleAndTheOfflineScreen() throws Exception {
        AppSettings.setWelcomeVisible(false);
        ChannelMainActivity main = AppStart.launch();

        // Job 9: a channel with a list position selects that channel and opens that article.
        Intent notification = new Intent(app, ChannelMainActivity.class);
        // The intent names the sports channel and list position 3.
        notification.putExtra("channel", "sports");
        notification.putExtra("list_position", 3);
        main.onNewIntent(notification);
        settle(1000);
        // The intent selects sports, at page position 4, and opens the viewer with the same
        // channel and position.
        assertEquals(4, main.channelSwitchView.getPosition());
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("sports", viewer.getStringExtra("channel"));
        assertEquals(3, viewer.getIntExtra("list_position", -1));

        Intent next = new Intent(app, ChannelMainActivity.class);
        // extra_next holds a class name, and the main screen starts that activity.
        next.putExtra("extra_next", OfflineActivity.class.getName());
        main.onNewIntent(next);
        assertEquals(OfflineActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
