/*
 * Brings the app up in Robolectric on a 1024×600 dp landscape screen with native graphics, for
 * this test and for other tests that reuse launch, collectTexts and articleRows. launch starts the
 * stub content server, marks external storage mounted and warms up native bitmap decoding on the
 * test thread. It then runs the launcher activity through its full start-up and pumps the main
 * looper until articleRows finds a row in a shown list. start walks the resulting decor view with
 * collectTexts, prints what it gathered and draws the same view into a PNG.
 */
package com.qihoo360.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.reader.ui.ChannelMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The app's host: starts the stub content server, then creates and resumes the launcher activity
 * as a launcher does on a tablet with its storage mounted, idles the main looper until the first
 * channel's list shows articles, prints the screen's visible texts and writes a screenshot to
 * target/start.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class AppStart {
    /**
     * Returns the resumed activity even when no row appeared within the wait, so callers check
     * articleRows themselves.
     */
    public static ChannelMainActivity launch() throws Exception {
        StubServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A file is decoded on this thread first, so that native graphics set up their JNI class
        // references here and not on the app's image workers, where that setup may abort the JVM.
        File png = File.createTempFile("start", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        BitmapFactory.decodeFile(png.getPath());
        png.delete();
        Intent launcher = Intent.makeMainActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), ChannelMainActivity.class));
        ChannelMainActivity activity = Robolectric.buildActivity(ChannelMainActivity.class, launcher).setup().get();
        // At most 500 rounds of idle plus a 20 ms sleep, about ten seconds. The sleep lets worker
        // threads finish loads whose results are posted to the main looper and run by the next
        // idle.
        for (int i = 0; i < 500 && articleRows(activity.getWindow().getDecorView()) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    /**
     * Rows of the shown article lists.
     */
    public static int articleRows(View view) {
        int rows = 0;
        // A shown list with an adapter counts its adapter's items and is not searched further. A
        // hidden or adapterless ListView is still a ViewGroup, so the else branch searches its
        // children. Two shown lists of 20 and 5 items give 25.
        if (view.isShown() && view instanceof ListView && ((ListView) view).getAdapter() != null) {
            rows += ((ListView) view).getAdapter().getCount();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += articleRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Appends the text of every shown TextView, buttons included, one per line, in depth-first
     * child order, so adjacent tab labels land on consecutive lines. A hidden view ends the walk
     * for its whole subtree, and a TextView with empty text adds nothing.
     */
    public static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        View screen = launch().getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println(texts);
        // The bitmap takes the decor view's laid-out size, so this relies on setup() in launch
        // having measured the window; a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
