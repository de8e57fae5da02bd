/*
 * Robolectric tests of the offline download screen that OfflineActivity.launchIfNeeded opens from
 * the main screen, and of the schedule tip ScheduleOfflineTipActivity. setUp resets the
 * process-wide statics: the article cache registry, the HTTP base URL and OfflineManager's
 * listener and state. It also points requests at the StubServer, so each test starts with a
 * mounted card and the default network. Tests then change storage state, connectivity and the
 * fast_offline setting before each launch, and read the status line the screen builds from them.
 * openFromMenu returns null when nothing was started, which is how the fast-offline path shows.
 */
package com.qihoo360.reader.ui.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.appinfo.crypto.HttpConfig;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.offline.OfflineManagerTest;
import com.qihoo360.reader.ui.ChannelMainActivity;
import com.qihoo360.reader.ui.settings.ScheduleFragment;
import com.qihoo360.reader.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The offline screen as the reader menu opens it, and the schedule tip.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
    private Application app;
    private ContentResolver cr;
    private Activity caller;
    private ConnectivityManager connectivity;
    /**
     * The active network the test starts with, kept so a test can restore it after setting the
     * active network to null to mean no connection.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // These statics live for the whole process, while Robolectric gives each test a new
        // application, so they are reset before anything reads them.
        ArticleCacheRegistry.caches = null;
        HttpConfig.baseUrl = StubServer.BASE + "/";
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // OfflineManager keeps its listener and run state in statics, so both are cleared here
        // before this test starts runs of its own.
        OfflineManager.setListener(null);
        OfflineManager.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        // The caller is built but never set up; the tests only start activities from it and read
        // back the intents it started.
        caller = Robolectric.buildActivity(ChannelMainActivity.class).get();
    }

    /** The offline screen the menu entry opened, or null when it opened none. */
    private OfflineActivity openFromMenu() {
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // launch started; null means the entry started a run instead of the screen.
        OfflineActivity.launchIfNeeded(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(OfflineActivity.class, intent).setup().get();
    }

    /**
     * Reads the screen's status line, the text every check in this class compares.
     */
    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void offlineEntryStartsAtOnceOrShowsTheScreensState() throws Exception {
        // Fast offline is on but no channel is chosen, yet the screen still opens, showing the
        // no-channel status with its start button disabled.
        AppSettings.putBoolean("fast_offline", true);
        OfflineManagerTest.choose(cr);
        OfflineActivity activity = openFromMenu();
        assertEquals("还没有选择离线频道", status(activity));
        assertFalse(activity.findViewById(R.id.start).isEnabled());

        OfflineManagerTest.choose(cr, "news");
        AppSettings.putBoolean("fast_offline", false);
        // Fast offline is off from here, so each launch opens the screen and shows the one failing
        // condition: first a removed card, then a missing network.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("SD卡不可用，无法保存离线内容", status(openFromMenu()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("网络未连接，请检查网络设置", status(openFromMenu()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The last run, three days back, is labelled so.
        AppSettings.setLastOfflineTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        activity = openFromMenu();
        // One chosen channel gives 24 seconds; the settings test shows two give 48, so the
        // estimate adds 24 seconds per channel.
        assertEquals("已选1个频道，预计下载用时24秒", status(activity));
        assertEquals(activity.getString(R.string.rd_offline_lastest_offline_time) + "3天之前",
                ((TextView) activity.findViewById(R.id.last_download)).getText().toString());
        assertTrue(activity.findViewById(R.id.start).isEnabled());

        // Fast offline starts at once; without a network the run fails and the screen offers a
        // retry, which starts a run shown in progress.
        AppSettings.putBoolean("fast_offline", true);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With fast offline on and a channel chosen, the entry starts the run and shows a toast
        // instead of opening the screen, so openFromMenu returns null.
        assertNull(openFromMenu());
        assertEquals("已开始离线下载", ShadowToast.getTextOfLatestToast());
        // Gives the run up to 50 idle steps to fail, which it does because the network is still
        // null.
        OfflineManagerTest.idle(50);
        assertTrue(OfflineManager.isFailed());
        // The failure opened the screen.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The failure started the screen from the application rather than from the caller, so its
        // intent is read from the application's shadow.
        activity = Robolectric.buildActivity(OfflineActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("离线下载失败", status(activity));
        Button retry = (Button) activity.findViewById(R.id.start);
        assertEquals(activity.getString(R.string.rd_retry_download), retry.getText().toString());
        // The network is back, so the retry starts a run at once, and the same screen switches its
        // status to the in-progress text.
        retry.performClick();
        assertTrue(status(activity).startsWith("正在下载"));
        activity = openFromMenu();
        assertTrue(status(activity).startsWith("正在下载"));
        // Blocks until the run ends; the screen opened from the menu while the run was going then
        // shows the finished status.
        OfflineManagerTest.awaitRunEnd();
        assertTrue(status(activity).startsWith("离线下载完成"));
    }

    @Test
    public void scheduleTipAsksOnAFailedRefreshWhileEnabled() throws Exception {
        // With no network the refresh fails, which is the case in which the tip is launched.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScheduleOfflineTipActivity.launchIfNeeded(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The one intent is reused to build three fresh tips, so each button is tried on a screen
        // with the same extras.
        ScheduleOfflineTipActivity tip = Robolectric.buildActivity(ScheduleOfflineTipActivity.class, intent).setup().get();
        // Yes turns the schedule on and arms an alarm in the future, then opens SettingsActivity
        // at ScheduleFragment through the extra_fragment_name extra.
        tip.findViewById(R.id.yes).performClick();
        assertTrue(tip.isFinishing());
        assertTrue(AppSettings.isScheduledOfflineEnabled());
        assertTrue(AppSettings.getOfflineAlarmTime() > System.currentTimeMillis());
        Intent settings = shadowOf(tip).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(ScheduleFragment.class.getName(), settings.getStringExtra("extra_fragment_name"));

        tip = Robolectric.buildActivity(ScheduleOfflineTipActivity.class, intent).setup().get();
        // No without the not-again box checked closes the tip but leaves it enabled, so it can ask
        // again later.
        tip.findViewById(R.id.no).performClick();
        assertTrue(tip.isFinishing());
        assertTrue(AppSettings.isScheduleOfflineTipEnabled());

        tip = Robolectric.buildActivity(ScheduleOfflineTipActivity.class, intent).setup().get();
        ((CheckBox) tip.findViewById(R.id.not_again)).setChecked(true);
        tip.findViewById(R.id.no).performClick();
        assertTrue(tip.isFinishing());
        ScheduleOfflineTipActivity.launchIfNeeded(caller);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
