/*
 * Full-screen viewer for one image file named by the "path" extra, with a bottom bar holding back
 * and download buttons. dispatchTouchEvent feeds touches to a GestureDetector whose listener is
 * ViewerImageTapListener. toggleBottomBar slides the bar in or out and, when showing it, schedules
 * hideBarTask on the shared Handler for six seconds later. Touches that begin on the visible bar
 * restart that timer and are kept away from the gesture detector until the finger lifts.
 */
package com.qihoo.weibo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.BitmapDecoder;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.util.LogUtils;

import java.io.File;

public class ViewerImageActivity extends BaseActivity {

    View bottomBar = null;

    String picPath = null;
    /**
     * True from an ACTION_DOWN on the visible bar until the next ACTION_UP; while true, gestures
     * are not detected.
     */
    private boolean userTouching = false;
    /**
     * -1 means not yet measured; the bar's top is read on the first qualifying touch and cached
     * from then on.
     */
    private int barTop = -1;

    Handler handler = new Handler();
    Runnable hideBarTask = new ViewerImageHideBarTask(this);

    private GestureDetector gestureDetector = null;

    private View.OnClickListener clickListener = new ViewerImageMenuClickListener(this);

    private void initBottomBar() {
        bottomBar = findViewById(R.id.rd_image_gallary_bottom_bar);
        bottomBar.findViewById(R.id.menu_back).setOnClickListener(clickListener);
        bottomBar.findViewById(R.id.menu_download_btn).setOnClickListener(clickListener);
    }

    final void toggleBottomBar() {
        // Removing any pending hide first means a timer set earlier cannot hide the bar right
        // after a manual toggle.
        handler.removeCallbacks(hideBarTask);
        if (bottomBar.getVisibility() == View.VISIBLE) {
            hideBottomBar();
        } else {
            showBottomBar();
            // 6 * 1000 = 6000 ms before the bar hides itself.
            handler.postDelayed(hideBarTask, 6 * 1000);
        }
    }

    private void showBottomBar() {
        // Made visible before animating so the slide-in can be drawn: it moves up from one bar
        // height below its place and fades from 0 to 1 over 200 ms, slowing down at the end.
        bottomBar.setVisibility(View.VISIBLE);
        AnimationSet down = new AnimationSet(true);
        TranslateAnimation trans =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        down.addAnimation(trans);
        down.addAnimation(alpha);
        down.setDuration(200);
        down.setInterpolator(new DecelerateInterpolator());

        bottomBar.startAnimation(down);
    }

    /**
     * Slides the bar down one height and fades it out over 200 ms, speeding up. Visibility is not
     * changed here; the only code attached to the animation's end is ViewerImageFadeOutListener.
     */
    final void hideBottomBar() {
        AnimationSet down = new AnimationSet(true);
        TranslateAnimation trans =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        down.addAnimation(trans);
        down.addAnimation(alpha);
        down.setDuration(200);
        down.setInterpolator(new AccelerateInterpolator());
        down.setAnimationListener(new ViewerImageFadeOutListener(this));

        bottomBar.startAnimation(down);
    }

    /**
     * Creates the directory if needed and returns the same path with a trailing slash whether or
     * not mkdirs succeeded, so callers can append a file name.
     */
    protected String getDownloadDir() {
        File f = new File("/sdcard/360reader/images/qihoo_reader_download/");
        if (!f.exists()) {
            f.mkdirs();
        }

        return "/sdcard/360reader/images/qihoo_reader_download/";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        if ((action == MotionEvent.ACTION_DOWN) && (bottomBar.getVisibility() == View.VISIBLE)) {

            if (barTop < 0) {
                barTop = bottomBar.getTop();
            }
            int y = (int) ev.getY();

            // Example: with barTop 1700, a press at y 1750 counts as touching the bar and restarts
            // the six-second timer, while a press at y 900 goes to the gesture detector.
            if (y >= barTop) {
                userTouching = true;
                handler.removeCallbacks(hideBarTask);
                handler.postDelayed(hideBarTask, 6 * 1000);
            }

        } else if (action == MotionEvent.ACTION_UP) {
            userTouching = false;
        }

        if (!userTouching) {
            gestureDetector.onTouchEvent(ev);
        }

        // The event always reaches the normal dispatch as well, so the bar's buttons still get
        // their clicks.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, new ViewerImageTapListener(this));

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        picPath = path;
        // With no path the activity finishes without inflating its layout or setting up the bar.
        if (TextUtils.isEmpty(path)) {
            LogUtils.logError("ViewerImageActivity", "-------pic path is empty!");
            finish();
        } else {
            LogUtils.logError("ViewerImageActivity", "------------path:" + path);

            setContentView(R.layout.weibo_view_image);
            ImageView iv = (ImageView) findViewById(R.id.snap_image);
            File f = new File(path);
            // A missing file still gets the layout and bottom bar, just with no image.
            if (f.exists()) {
                Bitmap bitmap = BitmapDecoder.decodeFile(path);
                if (bitmap != null) {
                    // 大图使用软件绘制层
                    boolean isLargePic =
                            (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048)
                                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB;
                    if (isLargePic) {
                        iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    iv.setImageBitmap(bitmap);
                    LogUtils.logError("info", "------set bitmap");
                }
            } else {
                LogUtils.logError("info", "------file is not exist");
            }

            initBottomBar();
        }
    }

}
