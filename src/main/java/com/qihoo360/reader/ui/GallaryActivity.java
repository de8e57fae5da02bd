/*
 * Shows the intent's image urls in an ImageGallaryView, with a bottom menu bar over it. Every
 * touch passes through dispatchTouchEvent: a press on the visible bar restarts the bar's hide
 * delay, and all other touches also reach a tap detector. hideMenuTask, posted on the activity's
 * handler, is the only hide timer. Each show or bar touch removes it before posting it again, so
 * at most one hide is pending, and onDestroy removes it. The three menu buttons share one click
 * listener, and getCachedImagePath and getSaveDirectory supply file locations.
 */
package com.qihoo360.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BaseBitmapFactory;
import com.qihoo360.reader.ui.view.ImageGallaryView;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen gallery of an article's images, given as the "image_urls" extra and started at the
 * "position" extra. Its menu bar hides itself 6 seconds after being shown; a single tap toggles it.
 */
public class GallaryActivity extends BaseActivity {

    View menuBar;
    ImageGallaryView imageGallery;

    /**
     * Created while the activity is constructed on the main thread, so the handler posts
     * hideMenuTask to that thread's queue.
     */
    private Handler handler = new Handler();
    private Runnable hideMenuTask = new GallaryHideMenuTask(this);
    private GestureDetector gestureDetector;
    /**
     * True from a down press on the visible menu bar to the next down; such touches do not reach
     * the tap detector.
     */
    private boolean menuTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
        // With no images there is nothing to show, so the activity closes before any layout or
        // timer is set up. onDestroy's removeCallbacks then has nothing to remove.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        // requestWindowFeature has to come before setContentView; the framework refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rd_image_gallary);
        gestureDetector = new GestureDetector(this, new GallaryTapListener(this));

        imageGallery = (ImageGallaryView) findViewById(R.id.rd_image_gallary);
        // A missing "position" extra starts the gallery at the first image.
        imageGallery.setImages(urls, getIntent().getIntExtra("position", 0));

        View.OnClickListener listener = new GallaryMenuClickListener(this);
        menuBar = findViewById(R.id.rd_image_gallary_bottom_bar);
        menuBar.findViewById(R.id.menu_back).setOnClickListener(listener);
        menuBar.findViewById(R.id.menu_share_btn).setOnClickListener(listener);
        menuBar.findViewById(R.id.menu_download_btn).setOnClickListener(listener);
        // The bar starts visible and hides itself after 6000 ms unless a bar press or a tap
        // reschedules the hide.
        handler.postDelayed(hideMenuTask, 6 * 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(hideMenuTask);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down press on the visible menu bar restarts its hide delay.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // location[1] is the bar's top in window coordinates, the same frame as ev.getY() at
            // this level. Any press at or below the bar's top therefore counts as a bar touch.
            // Example: bar top 1700, press at y 1750 gives true.
            int[] location = new int[2];
            menuBar.getLocationInWindow(location);
            menuTouched = menuBar.getVisibility() == View.VISIBLE && ev.getY() >= location[1];
            if (menuTouched) {
                handler.removeCallbacks(hideMenuTask);
                handler.postDelayed(hideMenuTask, 6 * 1000);
            }
        }
        if (!menuTouched) {
            gestureDetector.onTouchEvent(ev);
        }
        // The event still goes to the view hierarchy either way, so the menu buttons get their
        // clicks even though the detector was skipped.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides a visible menu bar, or shows it and hides it again 6 s later.
     */
    final void handleSingleTap() {
        // Removing the hide first leaves no stale timer. The hide branch then leaves none pending,
        // and the show branch posts one fresh 6 s hide.
        handler.removeCallbacks(hideMenuTask);
        if (menuBar.getVisibility() == View.VISIBLE) {
            hideMenuBar();
        } else {
            // The bar has to be visible for its show animation to be drawn.
            menuBar.setVisibility(View.VISIBLE);
            AnimationSet show = new AnimationSet(true);
            // The bar slides up from one bar height below its place to its place while fading in,
            // over 200 ms and slowing at the end.
            show.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
            show.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            show.setDuration(200);
            show.setInterpolator(new DecelerateInterpolator());
            menuBar.startAnimation(show);
            handler.postDelayed(hideMenuTask, 6 * 1000);
        }
    }

    /**
     * Slides the menu bar down and fades it out over 200 ms; GallaryHideAnimationListener then
     * hides it.
     */
    final void hideMenuBar() {
        // Returns early for a bar that is not visible, so no hide animation runs on a hidden bar.
        if (menuBar.getVisibility() != View.VISIBLE) {
            return;
        }
        AnimationSet hide = new AnimationSet(true);
        hide.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f));
        hide.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        hide.setDuration(200);
        hide.setInterpolator(new AccelerateInterpolator());
        // The bar stays VISIBLE until the listener runs. A tap within these 200 ms therefore takes
        // the hide branch of handleSingleTap again and restarts this animation.
        hide.setAnimationListener(new GallaryHideAnimationListener(this));
        menuBar.startAnimation(hide);
    }

    /**
     * The article image cache file, where the gallery loads and saves the image of url.
     */
    String getCachedImagePath(String url) {
        return BaseBitmapFactory.getCachePath(url);
    }

    /**
     * Creates the directory if it is absent. The path ends with a separator.
     */
    String getSaveDirectory() {
        // mkdirs also creates missing parent directories; the path is returned whether or not it
        // succeeds.
        File dir = new File("/sdcard/360reader/images/qihoo_reader_download/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return "/sdcard/360reader/images/qihoo_reader_download/";
    }
}
