/*
 * Robolectric tests of the home-screen article widget, added through the AppWidgetManager shadow
 * with the provider's declared initial layout, against the StubServer. Articles come from the
 * hots_apad ChannelStore, and the tests compare the widget's text, image and five position dots
 * with the rows stored there. A repeating alarm with the SWITCH action moves the widget to the
 * next article, and also refreshes from the server once three hours have passed. The alarm is
 * fired by sending its PendingIntent and draining the main looper. setUp clears, through
 * reflection, the statics that would otherwise keep a previous test's alarm service, switch time
 * or screens.
 */
package com.qihoo360.reader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.appinfo.crypto.HttpConfig;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.BootReceiver;
import com.qihoo360.reader.R;
import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.db.channel.CachedArticle;
import com.qihoo360.reader.ui.AboutActivity;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.ui.ChannelMainActivity;
import com.qihoo360.reader.ui.articles.ArticleViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The home-screen widget as a launcher drives it (Robolectric's AppWidgetManager shadow stands in
 * for the launcher), against the stub content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleAppWidgetTest {
    /**
     * The action of the alarm intent that switches the article; tests check that the armed alarm
     * carries it.
     */
    private static final String SWITCH = "com.qihoo360.reader.widget.ArticleAppWidgetAlarmReceiver_Switch_Now";

    private Application app;
    private ShadowAppWidgetManager launcher;
    private ShadowAlarmManager alarms;
    /**
     * The store the widget reads; the tests count its rows and read titles from it to know what
     * the widget should show.
     */
    private ChannelStore hots;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        HttpConfig.baseUrl = StubServer.BASE + "/";
        ArticleCacheRegistry.caches = null;
        // Both busy flags are static; one left set by an earlier test's unfinished load could keep
        // this test's loads from running.
        ChannelStore.busy = false;
        WidgetPrefs.loading = false;
        // Process-wide statics that outlive the previous test's application.
        setStatic(ArticleAppWidgetAlarmScheduler.class, "alarmManager", null);
        setStatic(ArticleAppWidgetAlarmScheduler.class, "switchNowIntent", null);
        setStatic(ArticleAppWidgetAlarmReceiver.class, "lastSwitchTime", 0L);
        setStatic(BaseActivity.class, "currentActivity", null);
        setStatic(ChannelMainActivity.class, "sCreated", false);
        app = RuntimeEnvironment.getApplication();
        launcher = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        hots = ChannelStore.getStore("hots_apad");
    }

    /**
     * Sets a private static field through reflection; only works for the names these classes
     * declare.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Polls up to 500 rounds of 20 ms, about ten seconds, then asserts, so a condition still false
     * fails the test here.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private View view(int widgetId, int id) {
        return launcher.getViewFor(widgetId).findViewById(id);
    }

    private String text(int widgetId, int id) {
        return ((TextView) view(widgetId, id)).getText().toString();
    }

    /**
     * The title at this position on the store's first page, in the order the widget walks through
     * the articles.
     */
    private String title(int position) {
        Cursor c = hots.queryPage(app.getContentResolver(), 0);
        assertTrue(c.moveToPosition(position));
        String title = CachedArticle.fromCursorFull(c).title;
        c.close();
        return title;
    }

    /** The resource the widget's image shows, or -1 for a loaded bitmap. */
    private int shownImage(int widgetId) {
        ImageView image = (ImageView) view(widgetId, R.id.appwidget_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Which of the five dots is marked, 1 to 5. */
    private int markedDot(int widgetId) {
        int[] dots = { R.id.appwidget_point1, R.id.appwidget_point2, R.id.appwidget_point3,
                R.id.appwidget_point4, R.id.appwidget_point5 };
        int marked = 0;
        for (int i = 0; i < dots.length; i++) {
            int res = shadowOf(((ImageView) view(widgetId, dots[i])).getDrawable()).getCreatedFromResId();
            if (res == R.drawable.article_widget_point_on) {
                assertEquals(0, marked);
                marked = i + 1;
            } else {
                assertEquals(R.drawable.article_widget_point_off, res);
            }
        }
        return marked;
    }

    /** Adds a widget as a launcher does, with the initial layout of the provider's declared XML. */
    private int addWidget() throws Exception {
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
                new ComponentName(app, ArticleAppWidgetProvider.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips the XML prolog up to the first start tag, which must be the appwidget-provider
        // element.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("appwidget-provider", xml.getName());
        int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        return launcher.createWidget(ArticleAppWidgetProvider.class, layout);
    }

    private int addWidgetAndAwaitArticles() throws Exception {
        final int id = addWidget();
        await(() -> view(id, R.id.appwidget_text).getVisibility() == View.VISIBLE);
        return id;
    }

    /**
     * Sends the next alarm's PendingIntent straight away and drains the looper; peeking leaves the
     * alarm in place, so each call fires it again.
     */
    private void fireAlarm() throws Exception {
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedWidgetShowsLoadingThenTheFirstStoredArticle() throws Exception {
        final int id = addWidget();
        // Before articles arrive, the status area shows the loading text and the article text is
        // hidden.
        assertEquals(View.VISIBLE, view(id, R.id.appwidget_other_status).getVisibility());
        assertEquals(View.GONE, view(id, R.id.appwidget_text).getVisibility());
        assertEquals(app.getString(R.string.article_widget_loading), text(id, R.id.appwidget_status_text));

        await(() -> view(id, R.id.appwidget_text).getVisibility() == View.VISIBLE);
        // More than five stored rows mean every dot can stand for an article.
        assertTrue(hots.countAll(app.getContentResolver()) > 5);
        assertEquals(title(0), text(id, R.id.appwidget_text));
        assertEquals(1, markedDot(id));
        // The pinned first article has no image: the widget shows the placeholder.
        assertEquals(R.drawable.article_widget_no_image, shownImage(id));
        assertEquals(View.GONE, view(id, R.id.appwidget_other_status).getVisibility());
    }

    @Test
    public void alarmSwitchesToTheNextArticleOnlyOnAShownHomeScreenAndRefreshesAfterThreeHours() throws Exception {
        final int id = addWidgetAndAwaitArticles();
        final int stored = hots.countAll(app.getContentResolver());
        // Lose one stored row, so a refresh from the server shows by bringing it back.
        Cursor c = hots.queryPage(app.getContentResolver(), 0);
        c.moveToLast();
        app.getContentResolver().delete(ArticleColumns.contentUri, "_id=?",
                new String[] { String.valueOf(CachedArticle.fromCursorFull(c).id) });
        c.close();

        // A resumed app screen covers the home screen, and the alarm fired then must not switch;
        // after the pause the screen is off, so the second alarm must not switch either.
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        fireAlarm();
        screen.pause();
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        fireAlarm();
        assertEquals(title(0), text(id, R.id.appwidget_text));

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        fireAlarm();
        // With the device interactive and no app screen shown, the alarm moves to the second
        // article and marks the second dot.
        assertEquals(title(1), text(id, R.id.appwidget_text));
        assertEquals(2, markedDot(id));
        // Its image is loaded into the widget.
        await(() -> view(id, R.id.appwidget_image).getVisibility() == View.VISIBLE && shownImage(id) == -1);
        assertEquals(title(1), text(id, R.id.appwidget_text));
        // Switching did not refresh: the deleted row is still missing.
        assertEquals(stored - 1, hots.countAll(app.getContentResolver()));

        // Three hours after the last refresh, the next alarm also refreshes from the server.
        AppSettings.setLastRefreshTime(System.currentTimeMillis() - 3 * 3600 * 1000L - 1000);
        Thread.sleep(3100);
        fireAlarm();
        // The refresh restores the deleted row; the extra 50 idle rounds let the widget redraw
        // before its text is compared.
        await(() -> hots.countAll(app.getContentResolver()) == stored);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This alarm both refreshed and switched, so the widget moved on to the third article.
        assertEquals(title(2), text(id, R.id.appwidget_text));
    }

    @Test
    public void refreshButtonAfterAFailedLoadFetchesAndUpdatesEveryWidget() throws Exception {
        // Requests go to a port that cannot answer, so both widgets' first loads fail and show the
        // refresh button with the failure text.
        HttpConfig.baseUrl = "http://config.example:1/";
        final int first = addWidget();
        final int second = addWidget();
        await(() -> view(first, R.id.appwidget_refresh).getVisibility() == View.VISIBLE
                && view(second, R.id.appwidget_refresh).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.article_widget_loading_failure), text(first, R.id.appwidget_status_text));

        HttpConfig.baseUrl = StubServer.BASE + "/";
        // The refresh is pressed on the second widget only, yet both widgets end up showing the
        // first article.
        view(second, R.id.appwidget_refresh).performClick();
        await(() -> view(first, R.id.appwidget_text).getVisibility() == View.VISIBLE
                && view(second, R.id.appwidget_text).getVisibility() == View.VISIBLE);
        assertEquals(title(0), text(first, R.id.appwidget_text));
        assertEquals(title(0), text(second, R.id.appwidget_text));
    }

    @Test
    public void tappingTheArticleOpensItInTheMainScreen() throws Exception {
        int id = addWidgetAndAwaitArticles();
        // The alarm moves to the second article, so the tap carries position 1 of hots_apad
        // through the main screen to the viewer.
        fireAlarm();
        view(id, R.id.appwidget_stage).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelMainActivity.class.getName(), tap.getComponent().getClassName());

        // The welcome screen is turned off before the main screen is built from the tap's intent.
        AppSettings.setWelcomeVisible(false);
        ActivityController<ChannelMainActivity> main = Robolectric.buildActivity(ChannelMainActivity.class, tap).setup();
        // 200 ms of simulated time lets the main screen start the viewer from the extras the
        // widget put on the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent viewer = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        assertEquals(ArticleViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("hots_apad", viewer.getStringExtra("channel"));
        assertEquals(1, viewer.getIntExtra("list_position", -1));
    }

    @Test
    public void firstWidgetArmsAlarmAndBootReceiverLastRemovalDisarmsAndRebootRearms() throws Exception {
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        PackageManager pm = app.getPackageManager();
        int first = addWidget();
        int second = addWidget();
        // Adding widgets arms the SWITCH alarm and enables BootReceiver, so the alarm can be set
        // again after a reboot.
        assertEquals(SWITCH, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        // A reboot loses the alarm; the boot broadcast sets it again.
        app.getSystemService(AlarmManager.class).cancelAll();
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SWITCH, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        // Deleting one of two widgets keeps the alarm and the boot receiver; only after the second
        // is deleted and the provider is disabled are both turned off.
        ArticleAppWidgetProvider provider = (ArticleAppWidgetProvider) launcher.getAppWidgetProviderFor(first);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first));
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }
}
