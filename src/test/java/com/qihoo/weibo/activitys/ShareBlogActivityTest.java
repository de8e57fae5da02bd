/*
 * Drives ShareBlogActivity through Robolectric. Each test builds the screen from an Intent
 * carrying content, link and picture extras, clicks its controls, and then runs the main looper
 * while background requests answer. It then checks the session store, toasts, dialogs, the share
 * counter and whether the activity finishes.
 */
package com.qihoo.weibo.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.weibo.RequestCallback;
import com.qihoo.weibo.SessionStore;
import com.qihoo.weibo.WeiboClient;
import com.qihoo.weibo.model.AccountHolder;
import com.qihoo.weibo.model.Model;
import com.qihoo360.reader.R;
import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.util.Md5Util;
import com.weibo.auth.AuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The weibo share screen against the weibo API stand-in of the stub server. Each test signs in
 * its own account, since the server keeps statuses and follows for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBlogActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The session and the static followed flag are process-wide state, so both are reset
        // before each test; otherwise one test's sign-in or follow would carry over.
        SessionStore.getInstance(app).clearSession();
        ShareBlogActivity.followed = false;
    }

    /**
     * Any extra may be null. setup() creates, starts and resumes the screen, and idle then gives
     * its first requests about half a second.
     */
    private ShareBlogActivity open(String content, String url, String picPath) throws Exception {
        Intent intent = new Intent(app, ShareBlogActivity.class);
        intent.putExtra("weibo.content", content);
        intent.putExtra("weibo.content.url", url);
        intent.putExtra("weibo.pic.uri", picPath);
        ShareBlogActivity activity = Robolectric.buildActivity(ShareBlogActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper while the requests of the screen come back. */
    static void idle() throws InterruptedException {
        // Runs a fixed 25 rounds of about 20 ms each, roughly half a second, whether or not
        // anything is pending.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Tries the condition up to 250 times, about five seconds, running the looper between
        // tries. It then asserts the condition once more, so a timeout fails the test instead of
        // passing silently.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static String pictureFile() throws Exception {
        // Copies the red test image into a fresh temp file, so the screen works on a file the test
        // owns and can check afterwards; the file is removed when the JVM exits.
        File picture = File.createTempFile("weibo", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), Files.readAllBytes(new File("stubs/data/images/red.png").toPath()));
        return picture.getPath();
    }

    @Test
    public void signInShowsTheNicknameAndLogoutClearsTheSession() throws Exception {
        ShareBlogActivity share = open("好文 " + StubServer.BASE + "/reader/page?channel=news&contentid=2001", null, null);
        assertEquals(View.VISIBLE, share.loginButton.getVisibility());

        // A sign-in the user breaks off leaves the screen signed out.
        share.loginButton.performClick();
        // The login button starts the authorize activity for a result, and a RESULT_CANCELED reply
        // must leave the session empty and the login button showing.
        Intent signIn = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(AuthManager.ACTION_AUTHORIZE, signIn.getAction());
        shadowOf(share).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, share.loginButton.getVisibility());
        assertFalse(SessionStore.getInstance(app).isLoggedIn());

        share.loginButton.performClick();
        signIn = shadowOf(share).getNextStartedActivityForResult().intent;
        // A successful result carries uid, access_token and screen_name. Once the looper runs,
        // these land in SessionStore and the nickname replaces the login button.
        shadowOf(share).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("uid", "2000000001")
                .putExtra("access_token", "2.00reader01").putExtra("screen_name", "读者小王"));
        idle();
        SessionStore session = SessionStore.getInstance(app);
        assertEquals("2000000001", session.uid);
        assertEquals("2.00reader01", session.token);
        assertEquals(View.GONE, share.loginButton.getVisibility());
        assertEquals("读者小王", share.accountButton.getText().toString());

        share.accountButton.performClick();
        // The account button opens a dialog whose exit button logs out, closes the dialog and
        // swaps the two buttons back.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
        assertFalse(session.isLoggedIn());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, share.loginButton.getVisibility());
        assertEquals(View.GONE, share.accountButton.getVisibility());
    }

    @Test
    public void composeShortensTheLinkShowsSharesAndSendingWithTheBoxAlsoFollows() throws Exception {
        SessionStore.getInstance(app).saveSession("2000000002", "2.00reader02", "读者小李");
        final String link = StubServer.BASE + "/reader/page?channel=news&contentid=2002";
        final Model[] answer = new Model[1];
        // Any request failure is turned into an AssertionError thrown from the callback.
        RequestCallback callback = new RequestCallback() {
            public void onSuccess(Model model) { answer[0] = model; }
            public void onFailure(Exception e) { throw new AssertionError(e); }
        };
        // Someone shared the link before.
        new WeiboClient().requestPostStatus(app, "看过 " + link, callback);
        await(() -> answer[0] != null);

        final ShareBlogActivity share = open("#好文分享# " + link, link, null);
        // The screen swaps the long link for a short weibo.example/s/ address, so the full link
        // must no longer appear in the text.
        await(() -> share.contentEdit.getText().toString().startsWith("#好文分享# http://weibo.example/s/"));
        assertFalse(share.contentEdit.getText().toString().contains(link));
        assertEquals(app.getString(R.string.share_count, 1), ((TextView) share.findViewById(R.id.btn_sharecount)).getText().toString());
        assertEquals(View.VISIBLE, share.syncCheckBox.getVisibility());
        // The counter shows 140 minus the current length, over 140; for example, 30 characters
        // reads 110/140.
        assertEquals((140 - share.contentEdit.length()) + "/140", share.limitView.getText().toString());

        share.sendButton.performClick();
        await(() -> share.isFinishing());
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // Sending also sets the static followed flag. checkFriendship for 1000000000 then reports
        // isFollowedBy on the primary account.
        await(() -> ShareBlogActivity.followed);
        // answer is cleared so that the await below waits for the new reply, not the earlier
        // post's.
        answer[0] = null;
        new WeiboClient().checkFriendship(app, "1000000000", callback);
        await(() -> answer[0] != null);
        assertTrue(((AccountHolder) answer[0]).getPrimary().isFollowedBy());
    }

    @Test
    public void emptyAndTooLongTextsAreRefused() throws Exception {
        SessionStore.getInstance(app).saveSession("2000000003", "2.00reader03", "读者小张");
        ShareBlogActivity share = open(" ", null, null);
        // A blank text is refused with the empty-text toast.
        share.sendButton.performClick();
        assertEquals(app.getString(R.string.send_weibo_empty_tips), ShadowToast.getTextOfLatestToast());

        StringBuilder text = new StringBuilder();
        // 141 characters is one over the limit, so the counter reads 140 - 141 = -1 and sending is
        // refused.
        for (int i = 0; i < 141; i++) {
            text.append('字');
        }
        share.contentEdit.setText(text);
        assertEquals("-1/140", share.limitView.getText().toString());
        share.sendButton.performClick();
        assertEquals(app.getString(R.string.length_limit), ShadowToast.getTextOfLatestToast());
        // Runs the looper so that a send started by mistake would have time to finish the screen.
        idle();
        assertFalse(share.isFinishing());
    }

    @Test
    public void pictureIsUploadedWithTheTextAndTheSameAgainIsRefused() throws Exception {
        SessionStore.getInstance(app).saveSession("2000000003", "2.00reader03", "读者小张");
        String picture = pictureFile();
        final ShareBlogActivity share = open("#图片分享# 红色", null, picture);
        share.sendButton.performClick();
        await(() -> share.isFinishing());
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // The gallery's image is the user's own and stays.
        assertTrue(new File(picture).exists());

        // The same text and picture sent again are refused with the repeat_content toast, and the
        // screen stays open.
        final ShareBlogActivity again = open("#图片分享# 红色", null, picture);
        again.sendButton.performClick();
        await(() -> app.getString(R.string.repeat_content).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void articleSnapshotIsMadeAndSentAsLongWeibo() throws Exception {
        SessionStore.getInstance(app).saveSession("2000000001", "2.00reader01", "读者小王");
        // Refreshes the hots_apad channel, then marks article 1023 as downloaded with a
        // two-paragraph body around an img tag, so the screen has a stored article to render into
        // a snapshot.
        ChannelStore.getStore("hots_apad").refresh(app.getContentResolver(), null, 0, true, false);
        ContentValues body = new ContentValues();
        body.put("isdownloaded", 1);
        body.put("description", "第一段\n<img>第二段\n");
        String[] article = {"hots_apad", "1023"};
        app.getContentResolver().update(ArticleColumns.contentUri, body, "channel = ? AND content_id = ?", article);
        Cursor row = app.getContentResolver().query(ArticleColumns.contentUri, new String[] {"_id"},
                "channel = ? AND content_id = ?", article, null);
        row.moveToFirst();
        String link = StubServer.BASE + "/reader/page?channel=hots_apad&contentid=1023";
        Intent intent = new Intent(app, ShareBlogActivity.class);
        intent.putExtra("weibo.content", "#好文分享#【热门第23条】 " + link);
        intent.putExtra("weibo.content.url", link);
        // The row's _id tells the screen which stored article to render.
        intent.putExtra("_id", row.getInt(0));
        row.close();
        final ShareBlogActivity share = Robolectric.buildActivity(ShareBlogActivity.class, intent).setup().get();
        // The snapshot is ready once picPath is set and the long-weibo box's label has been filled
        // in.
        await(() -> share.picPath != null && share.longWeiboCheckBox.getText().toString().startsWith("长微博 "));
        File snapshot = new File(share.picPath);
        assertTrue(snapshot.length() > 0);
        assertEquals(View.VISIBLE, share.longWeiboCheckBox.getVisibility());

        share.longWeiboCheckBox.setChecked(true);
        share.sendButton.performClick();
        await(() -> share.isFinishing());
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // The snapshot is the screen's own temporary file.
        assertFalse(snapshot.exists());
    }

    @Test
    public void tappedPictureOpensTheViewerWhichSavesItToTheDownloadFolder() throws Exception {
        String picture = pictureFile();
        ShareBlogActivity share = open("#图片分享# 红色", null, picture);
        // Tapping the picture starts ViewerImageActivity, and the started Intent is replayed into
        // a real viewer instance.
        share.picView.performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(ViewerImageActivity.class.getName(), intent.getComponent().getClassName());
        ViewerImageActivity viewer = Robolectric.buildActivity(ViewerImageActivity.class, intent).setup().get();

        // The saved copy is named by the MD5 of the source path plus .jpg, in the viewer's
        // download folder. It is deleted first so that a stale copy cannot pass the byte
        // comparison.
        File saved = new File(viewer.getDownloadDir() + Md5Util.md5String(picture) + ".jpg");
        saved.delete();
        viewer.findViewById(R.id.menu_download_btn).performClick();
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("图片已成功保存至相册", ShadowToast.getTextOfLatestToast());
        saved.delete();
    }
}
