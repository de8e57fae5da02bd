/*
 * Runs a horizontally swipeable pager of channels that reuses three page slots in a ring: the slot
 * at currentIndex shows the channel at position, and its previous and next slots hold the
 * neighboring channels. A drag, a fling or a D-pad key ends in beginScroll. beginScroll rotates
 * currentIndex, moves position, records which slot must reload which channel and starts the
 * Scroller. computeScroll moves the slots from the Scroller each frame and posts a
 * SwitchFinishTask when X reaches 0. finishSwitch completes a switch by reloading the recycled
 * slot, stopping off-screen fragments and reporting the selection to the callback. While animating
 * is true, onInterceptTouchEvent claims touches and onTouchEvent ignores them.
 */
package com.qihoo360.reader.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.TipsController;
import com.qihoo360.reader.ui.article.ArticleReadFragment;
import com.qihoo360.reader.util.LogUtils;

import java.util.List;

public class ChannelSwitchView extends FrameLayout {
    /**
     * Shared by all instances and computed once, by the first constructor, as an eighth of the
     * portrait width; -1 marks it unset. With a 720 px portrait width it is 90, so a drag must
     * move the page 90 px to switch channel.
     */
    private static int slideThreshold = -1;

    /**
     * Channel ids; each element is cast to String when read, and position indexes into this list.
     */
    List channels;
    TipsController indicatorListener;
    Context context;

    /**
     * position is the channel index shown in the on-screen slot; currentIndex (below) is which of
     * the three slots, 0 to 2, is on screen.
     */
    int position;
    int pendingPosition;
    int currentIndex;

    /**
     * Set by beginScroll when a switch starts: the slot that wrapped around and the channel it
     * must load. finishSwitch uses both and then resets them to -1.
     */
    int resumeIndex;
    int resumePosition;

    private Runnable settleTask;
    private Runnable selectTask;
    private ChannelSlideState slideState;
    private ChannelSwitchCallback scrollListener;
    Scroller scroller;

    private int paddingWidth = 0;
    private int pageWidth = 0;
    private int orientation;
    private boolean loopEnabled = false;
    private boolean dragStarted = false;
    private boolean scrolling = false;
    private int touchState;
    private int touchSlop;
    private int scrollDirection;
    private int dragDistance;
    private int downX;
    private int downY;

    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    /**
     * switching is true from a beginScroll that changed slot until finishSwitch. forward records
     * whether that switch went to the next channel, and a slide that keeps the slot leaves it
     * unchanged.
     */
    boolean switching = false;
    boolean forward = false;

    /**
     * Three reusable page slots arranged as a ring; see getPreviousIndex and getNextIndex.
     */
    ChannelSwitcher[] pages;
    /**
     * True from beginScroll until computeScroll finds the Scroller done.
     */
    boolean animating;

    public ChannelSwitchView(Context context) {
        this(context, null);
    }

    public ChannelSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchState = 0;
        minFlingVelocity = 50;
        position = 0;
        animating = false;
        currentIndex = 0;
        settleTask = null;
        selectTask = null;
        switching = false;
        forward = false;
        this.context = context;
        pages = new ChannelSwitcher[3];
        pages[0] = new ChannelSwitcher(this, 0, R.id.page_container_1, this);
        pages[1] = new ChannelSwitcher(this, 1, R.id.page_container_2, this);
        pages[2] = new ChannelSwitcher(this, 2, R.id.page_container_3, this);
        slideState = new ChannelSlideState(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(context);
        orientation = context.getResources().getConfiguration().orientation;
        if (slideThreshold < 0) {
            int screenWidth = LogUtils.getPortraitWidth(context);
            slideThreshold = (int) (0.125F * screenWidth);
        }
    }

    /**
     * Gives a slot's offset from the on-screen slot: +childWidth for the previous slot,
     * -childWidth for the next, 0 for the slot itself. With currentIndex 0, slot 2 gets
     * +childWidth and slot 1 gets -childWidth.
     */
    int getPageOffset(int index, int currentIndex) {
        int childWidth = getChildWidth();
        int offset;
        if (index == getPreviousIndex(currentIndex)) {
            offset = childWidth;
        } else {
            offset = 0;
            if (index == getNextIndex(currentIndex)) {
                return childWidth * -1;
            }
        }
        return offset;
    }

    /**
     * Searches channels in order for the id; when nothing matches it returns the current position
     * rather than a missing marker. channels must be set first.
     */
    int indexOfChannel(String channelId) {
        for (int i = 0; i < channels.size(); i++) {
            if (((String) channels.get(i)).equals(channelId)) {
                return i;
            }
        }
        return position;
    }

    /**
     * Does nothing unless a beginScroll changed slot. The recycled slot loads resumePosition, so
     * it becomes the neighbor on the side the user moved toward. The on-screen slot becomes
     * user-visible and both neighbors stop their fragments before the listener hears of the
     * selection.
     */
    void finishSwitch(boolean delayedLoad) {
        if (!switching) {
            return;
        } else {
            pages[resumeIndex].selectPageSmooth(resumePosition);
            pages[currentIndex].setUserVisible(true);
            pages[getPreviousIndex(currentIndex)].stopFragment();
            pages[getNextIndex(currentIndex)].stopFragment();
            resumeIndex = -1;
            resumePosition = -1;
            switching = false;
            if (scrollListener != null) {
                scrollListener.onChannelSelected((String) channels.get(position), forward);
            }
            return;
        }
    }

    /**
     * Ring arithmetic over the three slots: 0 wraps to 2 here, and getNextIndex wraps 2 to 0.
     */
    final int getPreviousIndex(int currentIndex) {
        return currentIndex != 0 ? currentIndex - 1 : 2;
    }

    final int getNextIndex(int currentIndex) {
        return currentIndex != 2 ? currentIndex + 1 : 0;
    }

    /**
     * Distance between slots: the laid-out width plus the padding set by setPaddingWidth.
     */
    private int getChildWidth() {
        return pageWidth + paddingWidth;
    }

    /**
     * Turns scrollDirection into a slot and channel change and animates there. A value above 0
     * goes to the previous channel, below 0 to the next, and 0 keeps the current one. At the first
     * or last channel without looping, the move is refused.
     */
    private void beginScroll() {
        int currentIndex;
        int resumeIndex;
        int resumePosition;
        currentIndex = this.currentIndex;
        dragStarted = false;
        scrolling = false;
        if (scrollDirection > 0) {
            if (position > 0 || loopEnabled) {
                // previous page
                currentIndex = getPreviousIndex(this.currentIndex);
                // Trace with currentIndex 1 at channel 5: slot 0 now shows channel 4, and the old
                // next slot 2 becomes the new previous and must load channel 3.
                position = getPrevPosition(position);
                resumeIndex = getNextIndex(this.currentIndex);
                resumePosition = getPrevPosition(position);
                forward = false;
            } else {
                // These zeros only satisfy definite assignment; the resume values are stored only
                // when the slot changes.
                resumeIndex = 0;
                resumePosition = 0;
            }
        } else if (scrollDirection < 0) {
            if (position < getLastPosition() || loopEnabled) {
                // next page
                currentIndex = getNextIndex(this.currentIndex);
                // Trace with currentIndex 1 at channel 5: slot 2 now shows channel 6, and the old
                // previous slot 0 wraps to the new next and must load channel 7.
                position = getNextPosition(position);
                resumeIndex = getPreviousIndex(this.currentIndex);
                resumePosition = getNextPosition(position);
                forward = true;
            } else {
                resumeIndex = 0;
                resumePosition = 0;
            }
        } else {
            resumeIndex = 0;
            resumePosition = 0;
        }

        // Only a real slot change arms finishSwitch; otherwise switching is cleared so a pending
        // finish does nothing.
        if (currentIndex != this.currentIndex) {
            switching = true;
            this.currentIndex = currentIndex;
            pendingPosition = this.currentIndex;
            this.resumeIndex = resumeIndex;
            this.resumePosition = resumePosition;

        } else {
            switching = false;
        }
        // The slide's start, distance and duration come from slideState prepared for the new slot.
        // Setting animating blocks touch processing until computeScroll sees the Scroller finish.
        slideState.prepare(this.currentIndex);
        scroller.startScroll(slideState.startScroll, 0, slideState.delta, 0, slideState.duration);
        invalidate();
        animating = true;
    }

    /**
     * Puts every slot at the prepared slide's end scroll, relative to the slot recorded in
     * slideState.
     */
    final void applyOffsets() {
        pages[0].scrollContainer(slideState.endScroll, 0, slideState.index);
        pages[1].scrollContainer(slideState.endScroll, 0, slideState.index);
        pages[2].scrollContainer(slideState.endScroll, 0, slideState.index);
    }

    /**
     * Returns -1 before the first channel unless looping, when it wraps to the last. With 10
     * channels, 0 gives -1, or 9 when looping.
     */
    public int getPrevPosition(int currentPosition) {
        int prevPosition = currentPosition - 1;
        if (prevPosition < 0) {
            prevPosition = -1;
            if (loopEnabled) {
                prevPosition = getLastPosition();
            }
        }
        return prevPosition;
    }

    /**
     * Also bound to DPAD_LEFT; a positive direction means the previous channel.
     */
    public void showPrevious() {
        scrollDirection = 1;
        beginScroll();
    }

    /**
     * Posting defers the selection to the UI queue, and removing the earlier task keeps only the
     * latest request pending.
     */
    public void selectChannelDelayed(String id, boolean refresh) {
        if (selectTask != null) {
            removeCallbacks(selectTask);
        }
        selectTask = new ChannelSelectTask(this, id);
        post(selectTask);
    }

    /**
     * Resets the on-screen slot to 0. A non-empty currentChannelId that matches an element
     * overrides the position argument; otherwise the argument is used as given and then clamped.
     */
    public void setChannels(List channels, String currentChannelId, int position) {
        currentIndex = 0;
        this.channels = channels;
        if (!TextUtils.isEmpty(currentChannelId)) {
            for (int i = 0; i < channels.size(); i++) {
                if (currentChannelId.equals(channels.get(i))) {
                    position = i;
                    break;
                }
            }
        }
        setCurrentPosition(position);
    }

    /**
     * Past the last channel it returns the list size, or 0 when looping. With 10 channels, 9 gives
     * 10, or 0 when looping.
     */
    public final int getNextPosition(int currentPosition) {
        int nextPosition = currentPosition + 1;
        if (nextPosition > getLastPosition()) {
            nextPosition = getLastPosition() + 1;
            if (loopEnabled) {
                nextPosition = 0;
            }
        }
        return nextPosition;
    }

    public void showNext() {
        scrollDirection = -1;
        beginScroll();
    }

    /**
     * Clamps position into the channel range and shows that channel in the on-screen slot. It then
     * resets every slot to scroll 0 relative to that slot and, 100 ms later, runs a task given the
     * next and previous slots.
     */
    protected void setCurrentPosition(int position) {
        this.position = position;
        if (this.position < 0) {
            this.position = 0;
        } else if (this.position > channels.size() - 1) {
            this.position = channels.size() - 1;
        }
        int prevIndex = getPreviousIndex(currentIndex);
        int nextIndex = getNextIndex(currentIndex);
        pages[currentIndex].showPage(this.position, true);
        settleTask = new ChannelSwitchTask(this, nextIndex, prevIndex);
        pages[currentIndex].scrollContainer(0, 0, currentIndex);
        pages[nextIndex].scrollContainer(0, 0, currentIndex);
        pages[prevIndex].scrollContainer(0, 0, currentIndex);
        postDelayed(settleTask, 100L);
    }

    public boolean isAtStart() {
        return position <= 0;
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, pages follow its X. A positive delta leaves the page at
        // nextIndex alone, a negative delta leaves the page at previousIndex alone, and a zero
        // delta moves none.
        if (scroller.computeScrollOffset()) {
            // Comparing with the on-screen slot's scroll skips frames where the Scroller X has not
            // changed.
            int currentScrollX = pages[currentIndex].getCurrentScrollX();
            int scrollX = scroller.getCurrX();
            if (currentScrollX != scrollX) {
                for (int index = 0; index < 3; index++) {
                    if ((slideState.delta <= 0 || index == slideState.nextIndex)
                            && (slideState.delta >= 0 || index == slideState.previousIndex)) {

                        continue;
                    }

                    pages[index].scrollContainer(scrollX, 0, slideState.index);
                }

                // Posting rather than running inline makes the finishing task run after this draw
                // pass.
                if (scrollX == 0) {
                    post(new SwitchFinishTask(this));
                }
            }
            // Requests another frame so computeScroll keeps being called until the Scroller is
            // done.
            postInvalidate();
        } else {
            // Clearing animating lets touch handling resume.
            animating = false;
        }
    }

    /**
     * Records the orientation for getSlideDurationFactor and reloads all three slots. Without
     * looping, a neighbor may receive -1 or the list size from getPrevPosition or getNextPosition.
     */
    public void onOrientationChanged(int newOrientation) {
        orientation = newOrientation;
        pages[currentIndex].selectPage(position);
        pages[getNextIndex(currentIndex)].selectPage(getNextPosition(position));
        pages[getPreviousIndex(currentIndex)].selectPage(getPrevPosition(position));
    }

    /**
     * With channels null, getLastPosition is 0, so position 0 counts as the end.
     */
    public boolean isAtEnd() {
        return position >= getLastPosition();
    }

    /**
     * A scroll of the on-screen slot at or below -slideThreshold means the previous channel (1),
     * and at or above it the next (-1). In between, scrollDirection keeps the 0 the touch handlers
     * set earlier. With a threshold of 90, a scroll of -95 gives 1 and 40 leaves 0.
     */
    void updateDirection() {
        int currentScroll = pages[currentIndex].getCurrentScrollX();
        if (currentScroll <= slideThreshold * -1) {
            scrollDirection = 1;
            return;
        }
        if (currentScroll >= slideThreshold) {
            scrollDirection = -1;
            return;
        }
    }

    /**
     * The fragment of the page on screen; null until that page has been shown.
     */
    public ArticleReadFragment getCurrentFragment() {
        return pages[currentIndex].fragment;
    }

    /**
     * finishSwitch sets the on-screen slot visible again after a switch.
     */
    public void deactivatePage() {
        pages[currentIndex].setUserVisible(false);
    }

    /**
     * Applies to every slot, including the off-screen neighbors.
     */
    public void clearPages() {
        for (int i = 0; i < pages.length; i++) {
            pages[i].releaseFragment();
        }
    }

    /**
     * Returns 0 when channels is unset and -1 for an empty list.
     */
    public final int getLastPosition() {
        return channels == null ? 0 : channels.size() - 1;
    }

    public final int getPosition() {
        return position;
    }

    public float getSlideDurationFactor() {
        // Slides last longer in portrait.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? 1.5F : 0.80F;
    }

    /**
     * Applies to every slot, not only the one on screen.
     */
    public void refreshPages() {
        for (int i = 0; i < pages.length; i++) {
            pages[i].destroyFragment();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts true so that, while a slide animates, every event is claimed and onTouchEvent
        // then ignores it.
        boolean intercept = true;
        if (!animating) {
            float touchX;
            float touchY;
            int action;
            action = ev.getAction();
            // Once a drag is claimed, later moves go straight to onTouchEvent.
            if (action == MotionEvent.ACTION_MOVE && touchState != 0)
                return true;
            touchX = ev.getX();
            touchY = ev.getY();
            switch (action) {
                default:
                    break;

                case MotionEvent.ACTION_DOWN:
                    downX = (int) touchX;
                    downY = (int) touchY;
                    // A touch landing while the Scroller still runs is claimed at once.
                    touchState = scroller.isFinished() ? 0 : 1;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (indicatorListener != null) {
                        indicatorListener.hideTips();
                    }
                    // A move is claimed only beyond touch slop and when the vertical change is
                    // under 0.7 of the horizontal. Past slop, dx 40 with dy 20 gives 0.5 and is
                    // claimed, while dy 30 gives 0.75 and stays with the children. The slop check
                    // runs first, so dx is never 0 in the division.
                    float dx = downX - touchX;
                    if ((int) Math.abs(dx) > touchSlop
                            && (Math.abs(downY - touchY) / Math.abs(dx) < 0.7D)) {
                        touchState = 1;
                        if (scrollListener != null) {
                            scrollListener.onSwitchBegin();
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchState = 0;
                    break;
            }
            // Returns false while no drag is claimed, so children keep receiving the events.
            if (touchState == 0) {
                intercept = false;
            }
        }
        return intercept;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right D-pad keys are consumed; other keys go to the superclass.
        boolean retVal = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                showPrevious();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                showNext();
                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }
        return retVal;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // pageWidth follows the laid-out width on every pass; slots are reset to scroll 0 only
        // when the bounds changed.
        pageWidth = right - left;
        if (changed) {
            pages[0].scrollContainer(0, 0, currentIndex);
            pages[1].scrollContainer(0, 0, currentIndex);
            pages[2].scrollContainer(0, 0, currentIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (!animating) {
            handled = true;
            int action = ev.getAction();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Created lazily because a claimed gesture can reach this method first as a move, its
            // down having gone to a child.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
            switch (action) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    dragStarted = true;
                    scrollDirection = 0;
                    dragDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A per-event delta, since downX is replaced on each move; it is positive when
                    // the finger moves left, which reveals the next channel.
                    int dx = downX - x;
                    downX = x;
                    downY = y;
                    if (dx < 0 && position == 0 || dx > 0 && position == getLastPosition()) {
                        // Limit dragging past the first or last channel
                        int direction = dx <= 0 ? -1 : 1;
                        int currentScroll = pages[currentIndex].getCurrentScrollX();
                        // The pull toward a missing neighbor stays within a quarter of the child
                        // width. With width 800 and scroll -150 at channel 0, a dx of -80 gets
                        // limit 50 and is clamped to -50, leaving scroll at -200.
                        int limit = -direction * currentScroll + getChildWidth() / 4;
                        int clamped = Math.min(direction * dx, limit) * direction;
                        int remaining = Math.min(direction * clamped, -direction * currentScroll);
                        // remaining is 0 when the slot starts the pull from scroll 0, as on the
                        // first edge move; the neighbor slot beyond the edge is then hidden.
                        if (remaining * direction == 0) {
                            int edgeIndex;
                            if (position == 0) {
                                edgeIndex = getPreviousIndex(currentIndex);
                            } else {
                                edgeIndex = getNextIndex(currentIndex);
                            }
                            pages[edgeIndex].setContainerVisibility(INVISIBLE);
                        }
                        dx = clamped;
                    }
                    // dragDistance sums the possibly clamped deltas since the down, and all slots
                    // scroll by it relative to the on-screen slot.
                    dragDistance = dragDistance + dx;
                    if (scrollListener != null) {
                        scrollListener.onScrolled(dragDistance, dx);
                    }
                    if (!scrolling) {
                        dragStarted = true;
                        scrolling = true;
                        scrollDirection = 0;
                    }
                    pages[0].scrollContainer(dragDistance, 0, currentIndex);
                    pages[1].scrollContainer(dragDistance, 0, currentIndex);
                    pages[2].scrollContainer(dragDistance, 0, currentIndex);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A canceled drag settles like a release without a fling, using the scroll
                    // reached so far.
                    if (dragStarted || scrolling) {
                        updateDirection();
                        beginScroll();
                        if (scrollListener != null) {
                            scrollListener.onChannelPreselected((String) channels.get(position), forward);
                        }
                    }
                    dragDistance = 0;
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    boolean move = false;
                    // Velocity is per 100 ms, so the fling threshold is 50 px per 100 ms. A fling
                    // chooses by the sign of dragDistance alone: negative (finger moved right)
                    // goes to the previous channel, positive to the next.
                    velocityTracker.computeCurrentVelocity(100);
                    if (Math.abs(velocityTracker.getXVelocity()) >= minFlingVelocity) {
                        if (dragDistance < 0) {
                            showPrevious();
                            if (scrollListener != null) {
                                scrollListener.onChannelPreselected((String) channels.get(position), false);
                            }
                            move = true;
                        } else if (dragDistance > 0) {
                            showNext();
                            if (scrollListener != null) {
                                scrollListener.onChannelPreselected((String) channels.get(position), true);
                            }
                            move = true;
                        }
                    }
                    dragDistance = 0;
                    // Cleared so updateDirection sets a direction only if the scroll crossed
                    // slideThreshold; otherwise beginScroll keeps the current channel.
                    scrollDirection = 0;
                    if ((dragStarted || scrolling) && !move) {
                        updateDirection();
                        beginScroll();
                        if (scrollListener != null) {
                            scrollListener.onChannelPreselected((String) channels.get(position), forward);
                        }
                    }
                    // Released so the next gesture obtains a fresh tracker.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    touchState = 0;
                    break;
            }
        }
        return handled;
    }

    public void setIndicatorListener(TipsController tipsController) {
        indicatorListener = tipsController;
    }

    public void setOnScrollListener(ChannelSwitchCallback l) {
        scrollListener = l;
    }

    /**
     * Extra gap added to the laid-out width for slot spacing; later offset and drag computations
     * use it.
     */
    public void setPaddingWidth(int paddingWidth) {
        this.paddingWidth = paddingWidth;
    }
}
