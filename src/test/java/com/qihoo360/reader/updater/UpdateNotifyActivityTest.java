/*
 * Robolectric tests of UpdateNotifyActivity as the update check opens it. They cover the download
 * shown as an ongoing notification, the comparison of the APK with the MD5 from the release, and
 * either the install intent or a failure notification. Each test copies release.json and the APK
 * into a new temporary directory, so a test may damage the APK without touching the shared data.
 * openFromCheck runs UpdateChecker against UpdateServer and builds the screen from the intent it
 * starts; downloads finish off the main thread, so results are polled with idleUntil.
 */
package com.qihoo360.reader.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;
import stubserver.UpdateServer;

/**
 * The update screen the check opens: download, MD5 check and install, or the failure notice.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotifyActivityTest {
    private AboutActivity about;
    private NotificationManager notifications;
    private File releaseDir;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        ArticleCacheRegistry.caches = null;
        UpdateNotifyActivity.isUpdating = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server offers a copy of the release, so a test may change its APK.
        File data = new File(System.getProperty("stub.data", "stubs/data"), "update");
        releaseDir = Files.createTempDirectory("release").toFile();
        for (String name : new String[] { "release.json", "reader-1.1.apk" }) {
            Files.copy(new File(data, name).toPath(), new File(releaseDir, name).toPath());
        }
        // UpdateServer serves from this copy for the rest of the test.
        UpdateServer.release = new File(releaseDir, "release.json");
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ReaderApplication.init(about);
        UpdateCheckerTest.foreground(about);
        notifications = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The update screen as the check opens it from the server's answer. */
    private UpdateNotifyActivity openFromCheck() throws Exception {
        // checkForUpdate has to run first and return 2 for the served release; openUpdateActivity
        // then starts the screen from about, and that intent builds the activity.
        UpdateChecker checker = new UpdateChecker(about);
        assertEquals(2, checker.checkForUpdate());
        checker.openUpdateActivity();
        Intent intent = shadowOf(about).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateNotifyActivity.class, intent).setup().get();
    }

    /**
     * Idles and sleeps up to 300 rounds of 20 ms but asserts nothing; callers check the state
     * themselves afterwards.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndInstallsIt() throws Exception {
        final UpdateNotifyActivity screen = openFromCheck();
        assertTrue(((TextView) screen.findViewById(R.id.update_content_textview)).getText().toString().contains("离线下载更快"));
        screen.findViewById(R.id.update_btn).performClick();
        // Pressing Update posts notification 4 flagged as ongoing and finishes the screen while
        // the download goes on without it.
        Notification progress = shadowOf(notifications).getNotification(4);
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(screen.isFinishing());

        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points at has the same bytes as the served APK, so the whole
        // download landed.
        assertArrayEquals(Files.readAllBytes(new File(releaseDir, "reader-1.1.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // After the install starts, the progress notification is gone and isUpdating is back to
        // false.
        assertNull(shadowOf(notifications).getNotification(4));
        assertTrue(!UpdateNotifyActivity.isUpdating);
    }

    @Test
    public void aWrongMd5GivesTheFailureNoticeAndCancelCloses() throws Exception {
        final UpdateNotifyActivity screen = openFromCheck();
        // The APK changes on the server after it gave its MD5.
        Files.write(new File(releaseDir, "reader-1.1.apk").toPath(), "damaged".getBytes("UTF-8"));
        screen.findViewById(R.id.update_btn).performClick();
        // A failed check posts notification 0 with the update-failure ticker; its content intent
        // opens ChannelMainActivity and no install screen is started.
        idleUntil(() -> shadowOf(notifications).getNotification(0) != null);
        Notification failure = shadowOf(notifications).getNotification(0);
        assertEquals(screen.getString(R.string.update_fail), failure.tickerText);
        Intent opens = shadowOf(failure.contentIntent).getSavedIntent();
        assertEquals(ChannelMainActivity.class.getName(), opens.getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A second screen opened from a new check is closed with Cancel, which starts nothing, so
        // the failure notice is the only notification left.
        UpdateNotifyActivity again = openFromCheck();
        again.findViewById(R.id.cancel_btn).performClick();
        assertTrue(again.isFinishing());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
    }
}
