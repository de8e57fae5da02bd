/*
 * Runs a three-page image pager. setImages binds positions, the touch handlers drag all pages by
 * dragDistance, and beginScroll picks the target page, records which wrapped page must load next
 * and starts a Scroller that computeScroll steps. When the scroller stops, computeScroll posts
 * GallerySwitchFinishTask, which loads the wrapped page and calls finishSwitch to realign offsets
 * and flush pendingBitmaps. animating blocks touch for the whole slide, and a current page that
 * can pan its image keeps drags for itself.
 */
package com.qihoo360.reader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.qihoo360.reader.cache.BaseBitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal image pager that recycles three pages as a ring, like ChannelSwitchView. The page at
 * currentIndex shows the image at position, and its two ring neighbours hold the images before
 * and after it.
 */
public class ImageGallaryView extends FrameLayout {
    Context context;
    /**
     * null until setImages; getGalleryCount treats that as zero.
     */
    List<String> imageUrls;
    final FrameLayout.LayoutParams pageLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    ImageGallaryPage[] pages;
    int currentIndex = 0;
    int position = 0;

    /**
     * Set by a slide that changed the page: the ring page that wrapped around and the image it
     * must load once the slide ends.
     */
    boolean switching = false;
    int resumeIndex;
    int resumePosition;

    /**
     * While the finger drags (scrolling) or a slide runs (not idle), loaded bitmaps wait in
     * pendingBitmaps and are shown when the slide ends.
     */
    boolean scrolling = false;
    boolean idle = true;
    List<PendingBitmap> pendingBitmaps = new ArrayList<PendingBitmap>();

    private Scroller scroller;
    private ImageSlideState slideState;
    /**
     * animating spans from beginScroll until computeScroll sees the scroller stopped; meanwhile
     * every touch event is consumed.
     */
    boolean animating = false;

    private int touchSlop;
    private boolean dragging = false;
    /**
     * Set from the released drag: 1 for the previous image, -1 for the next, 0 to slide back.
     */
    private int scrollDirection;
    /**
     * dragDistance accumulates downX - x per move, with downX reset to the latest x after each
     * step.
     */
    private int dragDistance;
    private int downX;
    private int downY;
    private VelocityTracker velocityTracker;

    public ImageGallaryView(Context context) {
        this(context, null);
    }

    public ImageGallaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pages = new ImageGallaryPage[3];
        pages[0] = new ImageGallaryPage(this, 0, this);
        pages[1] = new ImageGallaryPage(this, 1, this);
        pages[2] = new ImageGallaryPage(this, 2, this);
        slideState = new ImageSlideState(this);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows the image at position (clamped to the list) and loads its two neighbours.
     */
    public void setImages(List<String> urls, int position) {
        imageUrls = urls;
        // Clamped to the list: with 5 URLs, position 7 becomes 4 and -2 becomes 0; an empty list
        // gives 0.
        this.position = Math.max(0, Math.min(position, getGalleryCount() - 1));
        pages[currentIndex].loadPage(this.position);
        // Neighbours may be asked for -1 or the image count, positions outside the list.
        pages[getNextIndex(currentIndex)].loadPage(this.position + 1);
        pages[getPreviousIndex(currentIndex)].loadPage(this.position - 1);
        applyOffsets();
    }

    public String getCurrentImageUrl() {
        return imageUrls.get(position);
    }

    int getGalleryCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    /**
     * The article image cache file of url, where downloads are saved too.
     */
    String getCachePath(String url) {
        return BaseBitmapFactory.getCachePath(url);
    }

    /**
     * Ring arithmetic over the three pages: 0 -> 2, 1 -> 0, 2 -> 1.
     */
    final int getPreviousIndex(int index) {
        return index != 0 ? index - 1 : 2;
    }

    /**
     * Ring arithmetic over the three pages: 0 -> 1, 1 -> 2, 2 -> 0.
     */
    final int getNextIndex(int index) {
        return index != 2 ? index + 1 : 0;
    }

    /**
     * Scroll of page index when current is shown: the previous page sits one width to the left,
     * the next one to the right.
     */
    int computeScrollX(int index, int current) {
        if (index == getPreviousIndex(current)) {
            return getWidth();
        } else if (index == getNextIndex(current)) {
            return -getWidth();
        }
        return 0;
    }

    private void applyOffsets() {
        pages[0].scrollToPosition(0, 0, currentIndex);
        pages[1].scrollToPosition(0, 0, currentIndex);
        pages[2].scrollToPosition(0, 0, currentIndex);
    }

    /**
     * A positive scrollDirection moves to the previous image and a negative one to the next. Past
     * either end the page only slides back into place and the end toast shows.
     */
    private void beginScroll() {
        int index = currentIndex;
        scrolling = false;
        if (scrollDirection > 0) {
            if (position > 0) {
                index = getPreviousIndex(currentIndex);
                // Moving back: with page 1 current at image 3, page 0 becomes current at image 2
                // and page 2 wraps to become its previous page, due to load image 1.
                resumeIndex = getNextIndex(currentIndex);
                position--;
                resumePosition = position - 1;
            } else {
                post(new NoNewerImagesToast(this));
            }
        } else if (scrollDirection < 0) {
            if (position < getGalleryCount() - 1) {
                index = getNextIndex(currentIndex);
                // Moving forward: page 2 becomes current and page 0 wraps to become its next page,
                // due to load position + 1.
                resumeIndex = getPreviousIndex(currentIndex);
                position++;
                resumePosition = position + 1;
            } else {
                post(new NoOlderImagesToast(this));
            }
        }
        // At either end index is unchanged, so switching stays false and GallerySwitchFinishTask
        // loads nothing.
        switching = index != currentIndex;
        currentIndex = index;
        // prepare computes the start, delta and duration of the slide towards currentIndex, which
        // the scroller replays frame by frame.
        slideState.prepare(currentIndex);
        scroller.startScroll(slideState.startScroll, 0, slideState.delta, 0, slideState.duration);
        animating = true;
        invalidate();
    }

    /**
     * Run by GallerySwitchFinishTask when a slide has ended: aligns the pages and shows the bitmaps that
     * arrived meanwhile, if their page still waits for them.
     */
    final void finishSwitch() {
        switching = false;
        // The offsets are reapplied so every page rests around the new currentIndex.
        applyOffsets();
        idle = true;
        for (PendingBitmap p : pendingBitmaps) {
            // The tag still holding the URL means this page was not rebound during the slide;
            // other entries are dropped by the clear below.
            if (p.url.equals(p.holder.imageView.getTag())) {
                p.holder.hideProgress();
                p.holder.imageView.setImageBitmap(p.bitmap);
                // Once the tag reads LOADED, a later pending entry for the same view no longer
                // matches.
                p.holder.imageView.setTag("LOADED");
                p.holder.fadeIn();
            }
        }
        pendingBitmaps.clear();
    }

    @Override
    public void computeScroll() {
        // A positive delta leaves the page at nextIndex alone and a negative one the page at
        // previousIndex, so the page that wraps around does not cross the screen.
        if (scroller.computeScrollOffset()) {
            int scrollX = scroller.getCurrX();
            for (int index = 0; index < 3; index++) {
                // With a zero delta both conditions hold for every page, so none moves.
                if ((slideState.delta <= 0 || index == slideState.nextIndex)
                        && (slideState.delta >= 0 || index == slideState.previousIndex)) {
                    continue;
                }
                pages[index].scrollToPosition(scrollX, 0, slideState.index);
            }
            postInvalidate();
        } else if (animating) {
            // Clearing animating lets the finish task be posted once, on the first pass after the
            // scroller stops.
            animating = false;
            post(new GallerySwitchFinishTask(this));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed size realigns, since the offsets depend on getWidth.
        if (changed) {
            applyOffsets();
        }
    }

    /**
     * Takes over a mostly horizontal drag past touch slop, unless the current image is zoomed and
     * pans itself. While a slide runs every event is taken.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs(downX - x);
                // With touchSlop 16 and a 30 px horizontal move, the vertical move must stay under
                // 21 px; a page that can pan its image keeps the gesture.
                if (!dragging && !pages[currentIndex].canPanImage() && dx > touchSlop
                        && Math.abs(downY - y) < dx * 0.7f) {
                    dragging = true;
                    // downX moves to the capture point so the drag starts from zero instead of
                    // jumping by the slop.
                    downX = x;
                    dragDistance = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        if (animating) {
            downX = x;
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                dragDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // dragDistance is positive when the finger moved left, towards the next image.
                dragDistance += downX - x;
                downX = x;
                scrolling = true;
                // All three pages move by the same total, each placed relative to currentIndex.
                pages[0].scrollToPosition(dragDistance, 0, currentIndex);
                pages[1].scrollToPosition(dragDistance, 0, currentIndex);
                pages[2].scrollToPosition(dragDistance, 0, currentIndex);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling (500 px/s) or a drag past an eighth of the width changes the image.
                velocityTracker.computeCurrentVelocity(100);
                scrollDirection = 0;
                if (Math.abs(velocityTracker.getXVelocity()) >= 50F
                        || Math.abs(dragDistance) >= getWidth() / 8) {
                    // With width 720 the threshold is 90 px: a 100 px drag to the left gives
                    // dragDistance 100 and scrollDirection -1, the next image; a fast fling with
                    // dragDistance 0 still gives 0.
                    scrollDirection = dragDistance < 0 ? 1 : (dragDistance > 0 ? -1 : 0);
                }
                dragDistance = 0;
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                // Cancel shares this branch with up, so a cancelled drag can still change the
                // image.
                beginScroll();
                break;
        }
        return true;
    }
}
