/*
 * A horizontal pager: child views are laid side by side, and the layout's scroll offset picks
 * which one shows, with screen i sitting at offset i times the layout width. onInterceptTouchEvent
 * decides when a horizontal drag is taken from the children. onTouchEvent then moves the offset
 * with the finger and, on release, picks a target by fling velocity or by the nearest screen.
 * scrollToScreen animates there through the Scroller, which computeScroll steps each frame.
 * curScreen, the scroller and the velocity tracker are shared by these paths, and the tracker
 * exists only between a handled touch and its release. Listeners hear of drags, snaps, overscroll
 * past the last screen and every offset change.
 */
package com.qihoo360.reader.ui.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
    /** 是否允许滚动 */
    public boolean scrollable = true;
    public static boolean enabled = true;
    /**
     * 当前默认屏幕下标
     */
    private int defaultScreen = 0;
    /**
     * Runs the snap animation; computeScroll reads its position each frame, and whether it is
     * still running tells onInterceptTouchEvent to claim a new touch.
     */
    private Scroller scroller;
    /**
     * 最初touch时的x
     */
    private float touchDownX;
    /**
     * 最初touch时的y
     */
    private float touchDownY;
    /**
     * 上一次touch时的x
     */
    private float lastTouchX;
    /**
     * Platform touch slop in pixels; horizontal travel must exceed it before a drag is
     * intercepted.
     */
    private int touchSlop;
    /**
     * Set by onInterceptTouchEvent and reset on release; any state other than rest makes the
     * layout claim the gesture.
     */
    private int dragState = TOUCH_STATE_REST;

    /**
     * 当前滑动的屏幕下标
     */
    private int curScreen;
    /**
     * touch休息
     */
    private static final int TOUCH_STATE_REST = 0;
    /**
     * touch滑动
     */
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * 定义滑动的速度
     */
    private static final int SNAP_VELOCITY = 600;

    private ScrollToScreenListener scrollToScreenListener = null;
    private ScrollScreenChangedListener scrollScreenChangedListener = null;
    private SnapToScreenListener snapToScreenListener;
    ContentScrollListener contentScrollListener;
    FlingToReaderListener flingToReaderListener;

    /**
     * Keeps notifyOverscroll to at most one call per gesture; cleared on release.
     */
    boolean overscrollNotified = false;

    /**
     * Non-null only from the first touch onTouchEvent handles until release; onMeasure reads that
     * as a drag in progress.
     */
    private VelocityTracker velocityTracker;

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        curScreen = this.defaultScreen;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void notifyContentScroll(int dx) {
        int count = getChildCount();
        if (contentScrollListener != null) {
            // Reports dx divided by the child count with its sign flipped, so a 30-pixel step with
            // 3 screens reports -10; integer division turns steps smaller than the count into 0.
            contentScrollListener.onContentScroll(-(dx / count));
        }
    }

    private void notifySnapToScreen(int screen, int duration) {
        if (snapToScreenListener != null) {
            snapToScreenListener.onSnapToScreen(screen, duration);
        }
    }

    private void notifyScrollToScreenInstant(boolean isSame) {
        notifyScrollToScreen(0, isSame);
    }

    private void notifyOverscroll() {
        if (scrollToScreenListener != null) {
            scrollToScreenListener.onOverscroll();
        }
    }

    private void notifyScrollToScreen(int duration, boolean isSame) {
        if (scrollToScreenListener != null) {
            scrollToScreenListener.onScrollToScreen(duration, isSame);
        }
    }

    public void snapToNearestScreen() {
        int screenWidth = getWidth();
        int dx = getScrollX();
        // Rounds the offset to the nearest screen: with width 480, offset 250 gives (250+240)/480
        // = 1 and offset 230 gives 470/480 = 0.
        int newScreen = (dx + screenWidth / 2) / screenWidth;
        // Landing on screen 1 is also reported as a fling to the reader, before the snap starts.
        if (newScreen == 1) {
            if (flingToReaderListener != null) {
                flingToReaderListener.onFlingToReader();
            }
        }
        scrollToScreen(newScreen, true);
    }

    /**
     * 让scrollScreen滑动到指定的屏幕
     * 
     * @param whichScreen
     *            下标
     */
    public void scrollToScreen(int whichScreen, boolean slow) {
        // Clamps the index to existing children, so -1 becomes 0 and an index past the end becomes
        // the last.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Compared before curScreen is updated, so listeners learn whether the target was already
        // the current screen.
        boolean isSame = whichScreen == curScreen;
        // When the offset already equals the target nothing happens: curScreen is not changed and
        // no listener is called.
        if (getScrollX() != (whichScreen * getWidth())) {
            int delta = whichScreen * getWidth() - getScrollX();
            final int maxDuring = 320;
            final double factor = 1.2;
            int during = 0;
            if (slow) {
                // Duration is 1.2 ms per pixel, capped at 320: a 200-pixel move takes 240 ms and a
                // 480-pixel move 320 ms; a non-slow call uses 0, so the first computeScroll jumps
                // straight to the target.
                during = Math.min(maxDuring, (int) (Math.abs(delta) * factor));
            }
            scroller.startScroll(getScrollX(), 0, delta, 0, during);
            // curScreen moves to the target when the animation starts, not when it ends.
            curScreen = whichScreen;
            notifyScrollToScreen(during, isSame);
            notifySnapToScreen(whichScreen, during);
            invalidate(); // Redraw the layout
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing; while the Scroller still runs, this copies its position to the
        // offset and asks for another frame, repeating until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 获得当前滑动的下标
     * 
     * @return 下标
     */
    public int getCurScreen() {
        return curScreen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = true;
        if (!scrollable) {
            intercept = super.onInterceptTouchEvent(ev);
        } else {
            final int action = ev.getAction();
            // Once a drag is recognised, later moves are claimed without being examined again.
            if ((action == MotionEvent.ACTION_MOVE) && (dragState != TOUCH_STATE_REST)) {
                return true;
            }

            final float x = ev.getX();
            final float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = x;
                    touchDownX = x;
                    touchDownY = y;
                    // A touch that lands while a snap is still animating is claimed at once, so
                    // the finger can catch the moving pages.
                    dragState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scrollable) {
                        return false;
                    }
                    // lastTouchX is not updated on MOVE here, so this is the horizontal distance
                    // from the down point.
                    final int xDiff = (int) Math.abs(lastTouchX - x);
                    if (xDiff > touchSlop) {
                        // Claims the drag only when vertical travel from the down point is less
                        // than horizontal travel: down at (100,100) and a move to (120,105) with
                        // slop 16 gives 5/20 = 0.25. The slop check above keeps the divisor
                        // non-zero.
                        if (Math.abs(touchDownY - y) / Math.abs(lastTouchX - x) < 1) {
                            dragState = TOUCH_STATE_SCROLLING;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragState = TOUCH_STATE_REST;
                    break;
            }

            // A non-rest state claims the event, which routes the rest of the gesture to
            // onTouchEvent.
            intercept = dragState != TOUCH_STATE_REST;
        }

        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int left = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // GONE children take no space, so later screens shift left to close the gap.
            if (childView.getVisibility() != View.GONE) {
                int childWidth = childView.getMeasuredWidth();
                childView.layout(left, 0, left + childWidth, childView.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child gets the layout's own spec; the scroll arithmetic elsewhere assumes every
            // screen is as wide as the layout.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-pins the offset to the current screen whenever the width changes, because the offset
        // is a multiple of it. A drag in progress, which holds the velocity tracker, is left where
        // the finger has it.
        if (velocityTracker == null) {
            scrollTo(curScreen * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires for drag steps, animation frames and direct jumps alike.
        if (scrollScreenChangedListener != null) {
            scrollScreenChangedListener.onScrollScreenChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (!scrollable) {
            result = super.onTouchEvent(ev);
        } else {
            // Obtained on the first handled event and recycled at release.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);

            final int action = ev.getAction();
            final float x = ev.getX();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops any snap where it is, leaving the pages under the finger.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    if (snapToScreenListener != null) {
                        snapToScreenListener.onTouchDown();
                    }

                    lastTouchX = x;
                    touchDownX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scrollable) {
                        return false;
                    }
                    // Positive when the finger moves left, which advances toward later screens.
                    int deltaX = (int) (lastTouchX - x);

                    lastTouchX = x;

                    if (deltaX > 0) {
                        // At or past the last screen's offset, the drag continues without a clamp
                        // into overscroll.
                        if (getScrollX() >= getWidth() * (getChildCount()-1)) {
                            // 已到最后一屏：继续移动，拖动超过三分之一屏宽时通知一次 overscroll
                            scrollBy(deltaX, 0);
                            // lastTouchX was just set to x, so this is finger travel since the
                            // down point; with width 480 the notice fires once the finger has
                            // moved 160 pixels.
                            if (Math.abs(lastTouchX - touchDownX) >= getWidth()/3 && ! overscrollNotified) {
                                overscrollNotified = true;
                                notifyOverscroll();
                            }
                        } else {
                            // Clamped so the offset stops at the last screen: at offset 900 with
                            // width 480 and 3 children the limit is 960, so a 100-pixel step
                            // becomes 60.
                            deltaX = Math.min(deltaX, getWidth() * (getChildCount()-1) - getScrollX());
                            scrollBy(deltaX, 0);
                            notifyContentScroll(deltaX);
                        }
                    } else {
                        // At offset 0 a rightward drag is ignored, so there is no overscroll
                        // before the first screen.
                        if (getScrollX() != 0) {
                            // Clamped to the current offset: at offset 30, a 50-pixel step to the
                            // right scrolls back only 30.
                            deltaX = Math.min(-deltaX, getScrollX());
                            scrollBy(-deltaX, 0);
                            notifyContentScroll(-deltaX);
                        }
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second; a positive value means the finger moved
                    // right.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();

                    // A fling faster than 600 pixels per second moves one screen from curScreen,
                    // however far the finger travelled.
                    if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                        // Fling enough to move left
                        scrollToScreen(curScreen - 1, true);
                    } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                        // Fling enough to move right
                        if (getScrollX() != 0) { // 从初始位置（未滚动）快速滑动时不切换
                            if (flingToReaderListener != null) {
                                flingToReaderListener.onFlingToReader();
                            }
                            scrollToScreen(curScreen + 1, true);
                        }
                    } else {
                        // Also taken for fast flings that would pass the first or last screen, so
                        // those settle back.
                        snapToNearestScreen();
                    }

                    // Released before the state reset, so onMeasure stops treating the layout as
                    // being dragged.
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    // The next DOWN is then intercepted only if this snap is still running.
                    dragState = TOUCH_STATE_REST;
                    overscrollNotified = false;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Sets the index without moving the offset; onMeasure pins the offset to it on its next pass
     * while no drag is active.
     */
    public void setCurScreen(int curScreen) {
        this.curScreen = curScreen;
    }

    /**
     * Read only by the constructor, which copies it into curScreen.
     */
    public void setDefaultScreen(int defaultScreen) {
        this.defaultScreen = defaultScreen;
    }

    public void setOnContentScrollListener(ContentScrollListener listener) {
        this.contentScrollListener = listener;
    }

    public void setOnFlingToReaderListener(FlingToReaderListener listener) {
        this.flingToReaderListener = listener;
    }

    public void setOnScrollScreenChangedListener(ScrollScreenChangedListener listener) {
        scrollScreenChangedListener = listener;
    }

    public void setOnScrollToScreen(ScrollToScreenListener listener) {
        this.scrollToScreenListener = listener;
    }

    public void setOnSnapToScreenListener(SnapToScreenListener listener) {
        this.snapToScreenListener = listener;
    }

    /**
     * Turning scrolling off hands both interception and touch handling to the ViewGroup defaults.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Jumps without animation and reports duration 0. Unlike scrollToScreen, it sends no snap
     * notification.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        boolean isSame = whichScreen == curScreen;
        curScreen = whichScreen;

        // Unlike scrollToScreen, this runs even when the offset is already at the target.
        scrollTo(whichScreen * getWidth(), 0);

        notifyScrollToScreenInstant(isSame);
    }
}
