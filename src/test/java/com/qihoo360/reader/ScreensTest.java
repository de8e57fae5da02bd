/*
 * Checks that each screen opens from the intent its callers build. setUp starts the stub server
 * and clears the static ArticleCacheRegistry.caches, so channel data from a previous test is not
 * reused. It also makes a ChannelMainActivity that is never created, used only as the context that
 * helpers start screens from. A test either builds an explicit intent itself or calls the app's
 * own start helper on that caller and takes the recorded intent with started. open then runs that
 * activity through resume, pumps the main looper briefly and fails if the screen has finished
 * itself.
 */
package com.qihoo360.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.weibo.WeiboClient;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.lightbrowser.BrowserActivityLight;
import com.qihoo360.reader.ui.AboutActivity;
import com.qihoo360.reader.ui.ChannelMainActivity;
import com.qihoo360.reader.ui.FeedBackActivity;
import com.qihoo360.reader.ui.GallaryActivity;
import com.qihoo360.reader.ui.PrivateStateActivity;
import com.qihoo360.reader.ui.articles.ArticleViewerActivity;
import com.qihoo360.reader.ui.offline.OfflineActivity;
import com.qihoo360.reader.ui.offline.ScheduleOfflineTipActivity;
import com.qihoo360.reader.ui.settings.SettingsActivity;
import com.qihoo360.reader.updater.UpdateNotifyActivity;
import com.qihoo.weibo.activitys.ViewerImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Each screen opens, without a crash, from the intent its callers send.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    /** The screen that starts the one under test, as its callers do. */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        ArticleCacheRegistry.caches = null;
        app = RuntimeEnvironment.getApplication();
        // get() without setup() runs no lifecycle method; the activity's shadow still records each
        // startActivity, which started reads back.
        caller = Robolectric.buildActivity(ChannelMainActivity.class).get();
    }

    /**
     * The class comes from the intent's component, so intents from the app's helpers open without
     * the test naming their target; an intent with no component throws here.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // A fixed ten rounds, about 200 ms of sleep, give background loads time to post their
        // results before the check.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // isFinishing turns true once the screen has called finish(), so a screen that closes
        // itself during start-up counts as not opening.
        assertFalse(activity.isFinishing());
        return activity;
    }

    /**
     * Takes the oldest intent the caller started and removes it from the shadow's queue; the
     * result is null if nothing was started.
     */
    private Intent started() {
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void mainScreenShowsTheTabsAndTheFirstChannelsArticles() throws Exception {
        ChannelMainActivity main = AppStart.launch();
        StringBuilder texts = new StringBuilder();
        AppStart.collectTexts(main.getWindow().getDecorView(), texts);
        // The tab labels must come out as consecutive lines, in this order, from collectTexts'
        // depth-first walk.
        assertTrue(texts.toString().contains("热门\n新闻\n"));
        assertTrue(texts.toString().contains("热门第24条"));
        assertTrue(AppStart.articleRows(main.getWindow().getDecorView()) > 0);
        main.finish();
        // Destroyed by the system without finishing, the screen still opens on its next launch.
        Robolectric.buildActivity(ChannelMainActivity.class).setup().pause().stop().destroy();
        assertFalse(Robolectric.buildActivity(ChannelMainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void articleViewerOpensOnAListPosition() throws Exception {
        // Fills the hots_apad store first, so the viewer has rows when it opens on position 1.
        ChannelStore.getStore("hots_apad").refresh(app.getContentResolver(), null, 0, true, false);
        Intent intent = new Intent(app, ArticleViewerActivity.class);
        intent.putExtra("channel", "hots_apad");
        intent.putExtra("list_position", 1);
        open(intent);
    }

    @Test
    public void galleryOpensOnTheTappedImage() throws Exception {
        Intent intent = new Intent(app, GallaryActivity.class);
        intent.putStringArrayListExtra("image_urls", new ArrayList<String>(Arrays.asList(
                StubServer.BASE + "/images/red.png", StubServer.BASE + "/images/green.png")));
        intent.putExtra("position", 1);
        open(intent);
    }

    @Test
    public void browserOpensALinkWithoutScheme() throws Exception {
        BrowserActivityLight.openUrl(caller, "config.example:8080/reader/page?channel=news&contentid=2001");
        Intent intent = started();
        assertEquals("http://config.example:8080/reader/page?channel=news&contentid=2001", intent.getDataString());
        open(intent);
    }

    @Test
    public void menuScreensOpen() throws Exception {
        open(new Intent(app, AboutActivity.class));
        open(new Intent(app, FeedBackActivity.class));
        Intent agreement = new Intent(app, PrivateStateActivity.class);
        agreement.putExtra("url", app.getString(R.string.user_privacy_html_path_start));
        open(agreement);
    }

    @Test
    public void offlineScreensOpen() throws Exception {
        OfflineActivity.startOfflineActivity(caller, false, false);
        open(started());
        SettingsActivity.start(caller, null);
        open(started());
        open(new Intent(app, ScheduleOfflineTipActivity.class));
    }

    @Test
    public void updateScreenOpensWithTheServersNotes() throws Exception {
        Intent intent = new Intent(app, UpdateNotifyActivity.class);
        intent.putExtra("apkname", "reader.apk");
        intent.putExtra("updateinfo", "<p>新版本</p>");
        intent.putExtra("downloadpath", StubServer.BASE + "/reader.apk");
        intent.putExtra("md5", "0123456789abcdef0123456789abcdef");
        open(intent);
    }

    @Test
    public void weiboScreensOpen() throws Exception {
        new WeiboClient().openShareBlog(caller, "分享 " + StubServer.BASE + "/images/red.png",
                StubServer.BASE + "/images/red.png", null);
        open(started());

        // The viewer takes a file path, so the stub image is copied to a temp file. The source
        // path is relative to the working directory.
        File picture = File.createTempFile("weibo", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(java.nio.file.Files.readAllBytes(new File("stubs/data/images/red.png").toPath()));
        out.close();
        Intent viewer = new Intent(app, ViewerImageActivity.class);
        viewer.putExtra("path", picture.getPath());
        open(viewer);
    }
}
