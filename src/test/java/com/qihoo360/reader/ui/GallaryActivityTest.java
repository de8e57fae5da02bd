/*
 * Reaches the image gallery the way a reader does: a tap on the first image row of an article
 * opened through ArticleViewerTest. The test captures the started intent, builds GallaryActivity
 * from it, and drives it with synthetic touch events. Swipes move between the two stub-server
 * images and stop with a toast at either end. A double tap enlarges the image matrix scale, and a
 * single tap brings back the menu that hid itself. Save writes the cached bitmap into the save
 * folder and asks the media provider to scan it; share opens a dialog. MediaStoreRecorder is
 * registered under MediaStore.AUTHORITY so those scan requests are captured. Every gesture helper
 * ends by idling, so work the gallery posted has run before the assertions read its state.
 */
package com.qihoo360.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BaseBitmapFactory;
import com.qihoo360.reader.ui.articles.ArticleViewerActivity;
import com.qihoo360.reader.ui.articles.ArticleViewerTest;
import com.qihoo360.reader.util.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * The image gallery as a user reaches it: a tap on an image in an article's body.
 */
@RunWith(RobolectricTestRunner.class)
public class GallaryActivityTest {

    /** Records the files the media scanner is asked to scan. */
    public static class MediaStoreRecorder extends ContentProvider {
        /**
         * This list is static, so it outlives each provider instance and each test; setUp clears
         * it.
         */
        static final List<String> scanned = new ArrayList<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Each call is stored as one string: the extras' EXTRA_STREAM value, or arg when there
            // are no extras, then a space and arg. The test only checks that the first entry
            // contains the saved file's path. An empty Bundle is returned rather than null, so the
            // caller gets a result.
            scanned.add(String.valueOf(extras == null ? arg : extras.get(Intent.EXTRA_STREAM)) + " " + arg);
            return new Bundle();
        }

        /**
         * onCreate returns true so the provider counts as loaded; the data methods below do
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        ArticleViewerTest.prepare();
        // Cleared here because the static list would otherwise hold entries from the previous
        // test, and the test reads entry 0.
        MediaStoreRecorder.scanned.clear();
        // Registering under the media authority sends the gallery's calls to that authority to the
        // recorder instead of a real media store.
        Robolectric.setupContentProvider(MediaStoreRecorder.class, MediaStore.AUTHORITY);
    }

    /** Steps the gallery's slide as frames would, then runs what it posts. */
    private static void settle(GallaryActivity gallery) throws InterruptedException {
        // Nothing draws the gallery here, so its slide only advances when computeScroll is called.
        // Twenty rounds each idle 20 ms and then step the scroll, and the final 200 ms idle runs
        // what the finished slide posted.
        for (int i = 0; i < 20; i++) {
            ArticleViewerTest.idle(20);
            gallery.imageGallery.computeScroll();
        }
        ArticleViewerTest.idle(200);
    }

    private static void swipe(GallaryActivity gallery, boolean left) throws InterruptedException {
        View view = gallery.imageGallery;
        // Swipes along the vertical middle of the view.
        float y = view.getHeight() / 2f;
        // A left swipe goes from 90% to 10% of the width, a right swipe the reverse. For a width
        // of 480, a left swipe runs from 432 to 48.
        float from = view.getWidth() * (left ? 0.9f : 0.1f);
        float to = view.getWidth() * (left ? 0.1f : 0.9f);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 30 ms apart, each one tenth further. At i = 5 with width 480 the finger is at
        // 432 + (48 − 432) × 5 / 10 = 240. The up event comes 330 ms after the down.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, to, y, 0));
        settle(gallery);
    }

    @Test
    public void anImageTapOpensTheGalleryWhichPagesZoomsSavesSharesAndHidesItsMenu() throws Exception {
        ArticleViewerActivity viewer = ArticleViewerTest.openFromList(1);
        ListView list = ArticleViewerTest.currentList(viewer);
        // Row 2 of the list (after the header and the first paragraph) is the first image.
        list.performItemClick(null, 2, 2);
        ArticleViewerTest.idle(500);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GallaryActivity.class.getName(), intent.getComponent().getClassName());
        String orange = StubServer.BASE + "/images/orange.png";
        String green = StubServer.BASE + "/images/green.png";
        // The intent carries every image URL of the article, in body order, and the gallery opens
        // on the tapped one.
        assertEquals(Arrays.asList(orange, green), intent.getStringArrayListExtra("image_urls"));

        GallaryActivity gallery = Robolectric.buildActivity(GallaryActivity.class, intent).setup().get();
        ArticleViewerTest.idle(1000);
        assertEquals(orange, gallery.imageGallery.getCurrentImageUrl());
        // The menu hides by itself after its delay.
        assertEquals(View.VISIBLE, gallery.menuBar.getVisibility());
        // Six seconds of idling go past the menu's hide delay.
        ArticleViewerTest.idle(6000);
        assertEquals(View.INVISIBLE, gallery.menuBar.getVisibility());

        // A right swipe on the first image only shows the no-newer toast and stays put. Two left
        // swipes move to green and then hit the no-older end.
        swipe(gallery, false);
        assertEquals(gallery.getString(R.string.rd_article_no_newer_images), ShadowToast.getTextOfLatestToast());
        assertEquals(orange, gallery.imageGallery.getCurrentImageUrl());
        swipe(gallery, true);
        assertEquals(green, gallery.imageGallery.getCurrentImageUrl());
        swipe(gallery, true);
        assertEquals(gallery.getString(R.string.rd_article_no_older_images), ShadowToast.getTextOfLatestToast());
        assertEquals(green, gallery.imageGallery.getCurrentImageUrl());

        // A double tap zooms the image shown.
        ImageView image = shownImage(gallery.imageGallery);
        // The image matrix x scale before the double tap is the fitted baseline that the zoom must
        // exceed.
        float fitted = scaleOf(image);
        doubleTap(gallery, image);
        assertTrue(scaleOf(image) > fitted);

        // A single tap shows the menu again.
        tap(gallery, image);
        assertEquals(View.VISIBLE, gallery.menuBar.getVisibility());

        // Save copies the cached image to the save folder and has it scanned.
        File saved = new File(gallery.getSaveDirectory() + Md5Util.md5String(green) + ".jpg");
        // Deleting first means isFile below can only pass if this save wrote the file.
        saved.delete();
        gallery.menuBar.findViewById(R.id.menu_download_btn).performClick();
        ArticleViewerTest.idle(500);
        assertTrue(saved.isFile());
        // An equal length to the cache file shows that the saved file is the cached bytes, not a
        // re-encoded image.
        assertEquals(new File(BaseBitmapFactory.getCachePath(green)).length(), saved.length());
        assertEquals("图片已成功保存至相册", ShadowToast.getTextOfLatestToast());
        assertFalse(MediaStoreRecorder.scanned.isEmpty());
        // On failure the whole recorded list is shown as the message.
        assertTrue(MediaStoreRecorder.scanned.toString(), MediaStoreRecorder.scanned.get(0).contains(saved.getPath()));

        gallery.menuBar.findViewById(R.id.menu_share_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so no dialog stays open after the test.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Depth-first search for the first ImageView that is shown, has a drawable, and whose left
     * edge in the window lies within the root width. Images laid out past the screen edges are
     * skipped. Returns null when none matches.
     */
    private static ImageView shownImage(View view) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (at[0] >= 0 && at[0] < view.getRootView().getWidth()) {
                return (ImageView) view;
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ImageView found = shownImage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static float scaleOf(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale of the image matrix, enough to compare zoom levels.
        return values[Matrix.MSCALE_X];
    }

    private static void tap(GallaryActivity gallery, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands at the horizontal centre and one third down the view.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Events go to the activity, not the view, so they pass through the activity's own touch
        // handling first.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 600 ms gives any delayed single-tap handling time to run before the menu is
        // checked.
        ArticleViewerTest.idle(600);
    }

    private static void doubleTap(GallaryActivity gallery, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        // The second down comes 100 ms after the first, so both taps fall inside a short
        // double-tap window, at the view's centre.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
        // A full second of idling lets the zoom finish before the scale is read.
        ArticleViewerTest.idle(1000);
    }
}
