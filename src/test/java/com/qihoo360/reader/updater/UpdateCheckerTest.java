/*
 * Robolectric tests of the update check against UpdateServer, which serves release.json and the
 * APK from a data directory and records each request's headers in received. The check runs either
 * from About's button, polled by checkByHand until it starts a screen or shows a toast, or from
 * the main screen ten seconds after it is created. setUp points UpdateServer at the release file,
 * clears the isUpdating flag, initialises ReaderApplication with the About screen and makes that
 * screen the top of its task. The update screen's extras, the kept check rate and the sent headers
 * are then compared with the served release.
 */
package com.qihoo360.reader.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.ui.AboutActivity;
import com.qihoo360.reader.ui.ChannelMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;
import stubserver.UpdateServer;

/**
 * The update check the About screen's button starts, against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private AboutActivity about;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // The release path comes from the stub.data system property, with stubs/data as default;
        // it is reset each test because one test points it at a temporary copy.
        UpdateServer.release = new File(System.getProperty("stub.data", "stubs/data"), "update/release.json");
        ArticleCacheRegistry.caches = null;
        // isUpdating is a static flag, cleared so a run left by another test cannot hold this one
        // back.
        UpdateNotifyActivity.isUpdating = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The main screen, under which About opens, has set the app up.
        ReaderApplication.init(about);
        foreground(about);
    }

    /** The app's screen is the top of its task, as when the user taps in it. */
    static void foreground(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    /** Clicks About's check button and waits for the check's toast or screen. */
    private Intent checkByHand() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        about.findViewById(R.id.checkupdate_btn).performClick();
        Intent started = null;
        for (int i = 0; i < 300 && started == null && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            started = shadowOf(about).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void newerVersionOnTheServerOpensTheUpdateScreenWithItsNotes() throws Exception {
        // The count before the check is the index of the request this check sends, read back once
        // the check is done.
        int requests = UpdateServer.received.size();
        Intent intent = checkByHand();
        assertEquals(UpdateNotifyActivity.class.getName(), intent.getComponent().getClassName());
        // The screen's notes are the updateinfo field of the served release.json, read straight
        // from the file.
        assertEquals(new org.json.JSONObject(new String(Files.readAllBytes(UpdateServer.release.toPath()), "UTF-8"))
                .getString("updateinfo"), intent.getStringExtra("updateinfo"));
        assertEquals("reader-1.1.apk", intent.getStringExtra("apkname"));
        assertEquals("http://gateway.example:80/update/reader-1.1.apk", intent.getStringExtra("downloadpath"));
        // The check rate is kept from the server's answer.
        assertEquals(12, AppSettings.getCheckRate());
        // The gateway got the headers and, in the encrypted frame, the phone's user agent.
        Map<String, String> request = UpdateServer.received.get(requests);
        assertEquals("apad_reader_upgrade", request.get("x-type"));
        assertEquals("1.0", request.get("x-app-version"));
        // Only presence is checked for the user agent, since its value depends on the device
        // Robolectric reports.
        assertNotNull(request.get("x-phone-ua"));
    }

    @Test
    public void launchCheckRunsTenSecondsAfterTheMainScreenStartsOnceItsRateHasPassed() throws Exception {
        // The rate the last check kept from the server (12 h) has passed since it ran.
        AppSettings.setCheckRate(12);
        // 13 hours ago is past the 12-hour rate, so the main screen's launch check is due.
        AppSettings.setLastCheckTime(System.currentTimeMillis() - 13 * 3600 * 1000L);
        // sCreated is a static of ChannelMainActivity; clearing it builds the main screen as if
        // created for the first time in this process.
        Field created = ChannelMainActivity.class.getDeclaredField("sCreated");
        created.setAccessible(true);
        created.set(null, false);
        ChannelMainActivity main = Robolectric.buildActivity(ChannelMainActivity.class).setup().get();
        foreground(main);
        int requests = UpdateServer.received.size();
        // After nine simulated seconds no request has reached the server; the tenth second lets
        // the delayed check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(requests, UpdateServer.received.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent update = null;
        for (int i = 0; i < 300 && update == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Every intent the main screen started is drained, because it may start other screens
            // besides the update screen.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (UpdateNotifyActivity.class.getName().equals(next.getComponent().getClassName())) {
                    update = next;
                }
            }
        }
        // The server's release is forced, so its screen opens by itself.
        assertEquals("reader-1.1.apk", update.getStringExtra("apkname"));
        // Finishes the main screen so the started check does not carry into later tests.
        main.finish();
    }

    @Test
    public void upToDateNoNetworkAndNoSdCardEachGiveTheirToast() throws Exception {
        // A copy of release.json with vercode 1, next to the same APK in a temporary directory,
        // makes the server offer no newer version without touching the test data.
        File dir = Files.createTempDirectory("release").toFile();
        String held = new String(Files.readAllBytes(UpdateServer.release.toPath()), "UTF-8");
        Files.write(new File(dir, "release.json").toPath(), held.replace("\"vercode\": \"2\"", "\"vercode\": \"1\"").getBytes("UTF-8"));
        Files.copy(new File(UpdateServer.release.getParentFile(), "reader-1.1.apk").toPath(), new File(dir, "reader-1.1.apk").toPath());
        UpdateServer.release = new File(dir, "release.json");
        assertNull(checkByHand());
        assertEquals(about.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());

        // The newer release is served again; a removed card now ends the check with the no-SD-card
        // toast even though an update exists.
        UpdateServer.release = new File(System.getProperty("stub.data", "stubs/data"), "update/release.json");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(checkByHand());
        assertEquals(about.getString(R.string.check_no_sdcard), ShadowToast.getTextOfLatestToast());

        // With the card still removed and the network gone, the network toast is the last one
        // shown.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(checkByHand());
        assertEquals(about.getString(R.string.network_invalid), ShadowToast.getTextOfLatestToast());
    }
}
