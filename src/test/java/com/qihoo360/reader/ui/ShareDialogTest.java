/*
 * Runs Robolectric tests that press the share button of the article viewer and of the gallery,
 * then check the dialog that opens and the send intent that its second item passes to the system
 * chooser. Each test opens a real activity through `open`, which drives the full lifecycle and
 * then drains the main looper. It clicks the screen's share button and hands the activity to
 * `shareWithOthers`, which asserts on the dialog and returns the wrapped ACTION_SEND. The tests
 * share the stub server and the static article cache registry, which `setUp` resets before each
 * test.
 */
package com.qihoo360.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo.dialog.context.ContextDialog;
import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BaseBitmapFactory;
import com.qihoo360.reader.data.ArticleColumns;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.ui.articles.ArticleViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * The share buttons of the article viewer and the gallery open the share dialog, whose "others"
 * item hands the text and the image file to the system chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /**
     * The application under test, used for its content resolver, its strings and as the context
     * for the intents.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server answers the channel, page and image requests made during the tests.
        StubServer.ensureStarted();
        // Clears the static registry that may be left over from an earlier test in the same
        // process.
        ArticleCacheRegistry.caches = null;
        app = RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // `setup()` takes the activity through create, start, resume and visible before the looper
        // is drained.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of draining the main looper with a 20 ms sleep each, about 400 ms of real
        // time, let background loads post their results back to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Checks the dialog's two items, picks "others" and returns the ACTION_SEND the chooser got.
     */
    private Intent shareWithOthers(Activity activity) {
        // The most recent dialog is the one that the share click opened, so this must run straight
        // after that click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ContextDialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.share_dialog_title),
                ((TextView) dialog.findViewById(R.id.item0).findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.share_others),
                ((TextView) dialog.findViewById(R.id.item1).findViewById(R.id.title)).getText().toString());
        // Clicking the second item must both dismiss the dialog and start the chooser, which the
        // next two assertions check in that order.
        dialog.findViewById(R.id.item1).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, so the action and extras are
        // read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void viewerSharesTheDownloadedArticleWithItsFirstImage() throws Exception {
        // Loads the channel from the stub server so that the row with content id 1023 exists;
        // otherwise the update below would return 0.
        ChannelStore.getStore("hots_apad").refresh(app.getContentResolver(), null, 0, true, false);
        // Downloaded for offline reading: the body is kept with the row.
        ContentValues downloaded = new ContentValues();
        // The downloaded flag and the stored description let the viewer show this body from the
        // row rather than fetch it.
        downloaded.put("isdownloaded", 1);
        downloaded.put("description", "第一段\n<img>第二段\n");
        assertEquals(1, app.getContentResolver().update(ArticleColumns.contentUri, downloaded,
                "channel = ? AND content_id = ?", new String[] {"hots_apad", "1023"}));
        Intent intent = new Intent(app, ArticleViewerActivity.class);
        intent.putExtra("channel", "hots_apad");
        // Position 1 of the channel is the row that was updated above, the article with content id
        // 1023.
        intent.putExtra("list_position", 1);
        ArticleViewerActivity viewer = open(ArticleViewerActivity.class, intent);

        viewer.findViewById(R.id.rd_viewer_share_vertical).performClick();
        Intent send = shareWithOthers(viewer);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text itself is the failure message, so a mismatch shows the whole shared text.
        assertTrue(text, text.contains("热门第23条") && text.contains(StubServer.BASE + "/reader/page?channel=hots_apad&contentid=1023"));
        // The stream is a file URI of the image's local cache path, not the remote URL, so the
        // image must have been downloaded to that path by the time of the share.
        assertEquals(Uri.fromFile(new File(BaseBitmapFactory.getCachePath(StubServer.BASE + "/images/orange.png"))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryImageIsShared() throws Exception {
        String url = StubServer.BASE + "/images/green.png";
        Intent intent = new Intent(app, GallaryActivity.class);
        // Of the two URLs, position 1 selects the second one, green.png, and the test expects that
        // image's cache file to be shared.
        intent.putStringArrayListExtra("image_urls", new ArrayList<String>(Arrays.asList(StubServer.BASE + "/images/red.png", url)));
        intent.putExtra("position", 1);
        GallaryActivity gallery = open(GallaryActivity.class, intent);

        gallery.findViewById(R.id.menu_share_btn).performClick();
        Intent send = shareWithOthers(gallery);
        assertEquals(Uri.fromFile(new File(BaseBitmapFactory.getCachePath(url))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
