/*
 * Builds a paged tab strip of channel titles. setItems splits the channels into ViewFlipper pages
 * of 5 tabs in portrait or 9 otherwise, tags each page with its Integer index and each tab with
 * its ArticleIndex, and maps channel keys to those tags. A sliding indicator (animationBar) marks
 * the selected tab; selectNext, selectPrevious, jumpToItem and scrollToItem move it with
 * TranslateAnimations between absolute x positions, calling showNextPage and showPreviousPage when
 * the target lies on another page. The methods share selectedView, the stored on-screen x of the
 * selected tab in screenLocation, and the drag offset that onTouchScroll leaves in scrollOffset.
 * selectNext and selectPrevious dereference selectedView, so a tab must already be selected before
 * they run.
 */
package com.qihoo360.reader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.LogUtils;

import java.util.HashMap;
import java.util.List;

public class ChannelTitleView extends FrameLayout {

    /**
     * Tabs per page. setItems sets it to 5 in portrait and 9 otherwise, and it drives both the
     * page count and each slot's item index.
     */
    private int columnCount = 3;
    ViewFlipper viewFlipper;
    GestureDetector gestureDetector = new GestureDetector(getContext(),
            new PageFlingListener(this));
    /**
     * Element 0 holds the on-screen x of the selected tab. It is the start point of the next
     * indicator slide, and the target when a page flip brings the selected tab back into view.
     */
    int[] screenLocation = new int[2];
    /**
     * The TextView of the current tab, or null before the first selection; its tag is the
     * ArticleIndex that setItems gave it.
     */
    View selectedView = null;
    View animationBar;
    private View.OnClickListener itemClickListener = new TabClickListener(this);
    private boolean firstLoad = true;

    /**
     * Maps a channel key to the ArticleIndex used as that tab's tag, so
     * findViewWithTag(viewsByKey.get(key)) finds the tab. setItems adds entries and nothing here
     * removes them.
     */
    HashMap viewsByKey = new HashMap();

    private View.OnTouchListener itemTouchListener = new TouchForwarder(this);
    /**
     * Drag offset of the indicator in bar pixels, set by onTouchScroll and clamped to plus or
     * minus barWidth. It is added to the stored x when the next slide starts, so the bar animates
     * from where the drag left it.
     */
    private int scrollOffset;

    /**
     * Width in pixels that onTouchScroll uses both to scale page-pixel drags to bar pixels and as
     * the clamp for scrollOffset.
     */
    int barWidth;

    OnClickListener menuClickListener;

    OnClickListener refleshClickListener;

    TabSelectListener itemSelectedListener = null;

    /**
     * False while the bar slides to a tapped tab, set back to true once a slide ends.
     */
    boolean autoSliding = true;

    /**
     * One duration, read from a resource in the constructor, used for every indicator slide.
     */
    final int animationDuration;

    public ChannelTitleView(Context context) {
        this(context, null);
    }

    public ChannelTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animationDuration = context.getResources().getInteger(
                R.integer.rd_view_animation_duration);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.channel_title_bar, this);

        viewFlipper = (ViewFlipper) findViewById(R.id.title_bar_fliper);

        findViewById(R.id.page_reflesh).setOnClickListener(
                new RefreshClickForwarder(this));

        findViewById(R.id.page_menu).setOnClickListener(
                new MenuClickForwarder(this));
        animationBar = findViewById(R.id.animation_bar);
        // The flipper starts on page 0, so the back arrow starts hidden; showNextPage shows it
        // again.
        findViewById(R.id.pre_page).setVisibility(View.INVISIBLE);
        findViewById(R.id.next_page).setOnClickListener(
                new NextPageClickListener(this));
        findViewById(R.id.pre_page).setOnClickListener(
                new PrevPageClickListener(this));

    }

    /**
     * Does nothing on the last page. If the selected tab is visible, the indicator first slides
     * off past the left edge. isAnimate false clears the flipper animations, so the flip is
     * instant.
     */
    void showNextPage(boolean isAnimate) {
        if (isLastPage()) {
            return;
        }
        if (isItemInCurrentPage()) {
            TranslateAnimation hideAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, screenLocation[0], Animation.ABSOLUTE,
                    -animationBar.getMeasuredWidth(), Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            hideAnimation.setFillAfter(true);
            hideAnimation.setDuration(animationDuration);

            animationBar.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new HideIndicatorListener(this));
        }
        findViewById(R.id.pre_page).setVisibility(View.VISIBLE);

        if (isAnimate) {
            viewFlipper.setInAnimation(getContext(), R.anim.rd_in_right_left);
            viewFlipper.setOutAnimation(getContext(), R.anim.rd_out_right_left);
        } else {
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
        }
        viewFlipper.showNext();

        // Checked again after the flip: the selected tab is visible only if it sits on the new
        // page, and the bar then slides in from the right edge to the stored x.
        if (isItemInCurrentPage()) {
            animationBar.setVisibility(View.VISIBLE);
            TranslateAnimation showAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, getScreenWidth(), Animation.ABSOLUTE,
                    screenLocation[0], Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            showAnimation.setDuration(animationDuration);
            showAnimation.setFillAfter(true);
            animationBar.startAnimation(showAnimation);
        }

        // Hides the forward arrow once the new page is the last, e.g. after flipping from index 1
        // to 2 with three pages.
        if (isLastPage()) {
            findViewById(R.id.next_page).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True when view carries the very same tag object as the first slot of the page at pageIndex.
     * Tags compare by identity, and a negative index, a null view or an untagged view gives false.
     */
    private boolean isFirstInPage(int pageIndex, View view) {
        if (pageIndex < 0 || view == null || view.getTag() == null) {
            return false;
        }
        ViewGroup pageView = (ViewGroup) viewFlipper.getChildAt(pageIndex);
        if (pageView.getChildAt(0).getTag() == view.getTag()) {
            return true;
        }
        return false;
    }

    /**
     * Same identity check as isFirstInPage but fixed to page 0, so it is true only for the very
     * first tab.
     */
    private boolean isFirstPageItem(View item) {
        if (item == null || item.getTag() == null) {
            return false;
        }
        ViewGroup basePage = (ViewGroup) viewFlipper.getChildAt(0);
        if (basePage.getChildAt(0).getTag() == item.getTag()) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of showNextPage and does nothing on page 0. The indicator slides off past the right
     * edge, the flipper goes back one page, and a selected tab on the shown page brings the bar in
     * from beyond the left edge.
     */
    void showPreviousPage(boolean isAnimate) {
        if (isFirstPage()) {
            return;
        }

        if (isItemInCurrentPage()) {
            TranslateAnimation hideAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, screenLocation[0], Animation.ABSOLUTE,
                    getScreenWidth()
                            + animationBar.getMeasuredWidth(),
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0.0f);
            hideAnimation.setDuration(animationDuration);
            hideAnimation.setFillAfter(true);
            animationBar.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new HideTitleListener(this));
        }
        findViewById(R.id.next_page).setVisibility(View.VISIBLE);

        if (isAnimate) {
            viewFlipper.setInAnimation(getContext(), R.anim.rd_in_left_right);
            viewFlipper.setOutAnimation(getContext(), R.anim.rd_out_left_right);
        } else {
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
        }
        viewFlipper.showPrevious();
        if (isItemInCurrentPage()) {
            animationBar.setVisibility(View.VISIBLE);
            TranslateAnimation showAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, -animationBar.getMeasuredWidth(),
                    Animation.ABSOLUTE, screenLocation[0], Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setDuration(animationDuration);
            showAnimation.setFillAfter(true);

            animationBar.startAnimation(showAnimation);

        }
        // Hides the back arrow once page 0 is showing.
        if (isFirstPage()) {
            findViewById(R.id.pre_page).setVisibility(View.INVISIBLE);
            return;
        }
    }

    /**
     * Reads the Integer page tag that setItems gives each page; a missing or untagged page gives
     * false.
     */
    private boolean isFirstPage() {
        View currentView = viewFlipper.getCurrentView();
        if (currentView == null || currentView.getTag() == null) {
            return false;
        }

        if (((Integer) currentView.getTag()).intValue() == 0) {
            return true;
        }
        return false;
    }

    /**
     * On the last page the walk starts at the final slot, steps back over untagged slots and
     * compares the first tagged one with view's tag. Example: 12 tabs at 5 per page leave the last
     * page with slots 0 and 1 tagged; the walk reads slots 4, 3 and 2, then compares slot 1. Other
     * pages compare only their final slot.
     */
    private boolean isLastInPage(int pageIndex, View view) {
        if (pageIndex == viewFlipper.getChildCount() - 1) {
            ViewGroup pageView = (ViewGroup) viewFlipper.getChildAt(pageIndex);
            int childCount = pageView.getChildCount();
            Object tag = pageView.getChildAt(childCount - 1).getTag();
            while (true) {
                if (tag == view.getTag()) {
                    return true;
                }
                childCount--;
                // Walks back over the empty slots that end the last page.
                if (tag == null && childCount > 0) {
                    tag = pageView.getChildAt(childCount - 1).getTag();
                    continue;
                } else {
                    break;
                }
            }
            return false;
        } else {
            if (pageIndex < 0 || view == null || view.getTag() == null) {
                return false;
            }
            ViewGroup pageView = (ViewGroup) viewFlipper.getChildAt(pageIndex);
            if (pageView.getChildAt(pageView.getChildCount() - 1).getTag() == view
                    .getTag()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Finds the last real tab on the last page: the slot before the first untagged slot, or the
     * final slot if every slot is tagged. Example: 7 tabs at 5 per page leave two tabs on the last
     * page; the first empty slot is 2, so slot 1 is compared with item's tag.
     */
    private boolean isLastPageItem(View item) {
        if (item == null || item.getTag() == null) {
            return false;
        }
        int lastPageIndex = viewFlipper.getChildCount() - 1;
        ViewGroup lastPageView = (ViewGroup) viewFlipper
                .getChildAt(lastPageIndex);
        int childCount = lastPageView.getChildCount();
        boolean foundEmpty = false;
        int index = 0;
        // the last page may end with empty slots; find the item before them
        for (int i = 0; i < childCount; i++) {
            if (lastPageView.getChildAt(i).getTag() == null) {
                index = i - 1;
                foundEmpty = true;
                break;
            }
        }
        if (!foundEmpty) {
            index = childCount - 1;
        }
        // Clamped because an untagged slot at position 0 would give index -1.
        index = index < 0 ? 0 : index;

        if (lastPageView.getChildAt(index).getTag() == item.getTag()) {
            return true;
        }
        return false;
    }

    /**
     * show true paints the selected tab in the highlight color and false in the plain text color;
     * both choices follow night mode. With no selection nothing changes.
     */
    private void updateSelectedColor(boolean show) {
        if (selectedView != null) {
            boolean nightMode = AppSettings.isNightMode();
            int colorId = R.color.rd_black;

            if (show) {
                if (nightMode) {
                    colorId = R.color.rd_article_cell_title_unread_night;
                } else {
                    colorId = R.color.common_theme_color;
                }
            } else {
                if (nightMode) {
                    colorId = R.color.rd_night_text;
                } else {
                    colorId = R.color.rd_black;
                }
            }
            int color = getResources().getColor(colorId);
            ((TextView) selectedView).setTextColor(color);
        }
    }

    /**
     * True when the current page's Integer tag equals the last child index, e.g. tag 2 with three
     * pages.
     */
    private boolean isLastPage() {
        View currentView = viewFlipper.getCurrentView();
        if (currentView == null || currentView.getTag() == null) {
            return false;
        }

        if (((Integer) currentView.getTag()).intValue() == viewFlipper
                .getChildCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * False while no tab is selected.
     */
    final boolean isItemInCurrentPage() {
        // findViewWithTag searches only the shown page, so this is false whenever the selected tab
        // sits on another page.
        View pageView = viewFlipper.getCurrentView();
        return selectedView != null && pageView.findViewWithTag(selectedView.getTag()) != null;
    }

    /**
     * The context must be an Activity, since the width comes from its window manager's default
     * display.
     */
    final int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Repaints the bar for the current day or night setting: the background, the arrow, menu and
     * refresh icons, the divider and the indicator, then every tab's text in the plain color.
     * Returns early if the container view is absent.
     */
    public void applyTheme() {
        View mainView = findViewById(R.id.title_bar_container);
        if (mainView == null) {
            return;
        }
        boolean nightMode = AppSettings.isNightMode();
        mainView.setBackgroundColor(getResources().getColor(
                nightMode ? R.color.rd_night_bg : R.color.rd_col_white));

        ((ImageView) findViewById(R.id.pre_page))
                .setImageResource(nightMode ? R.drawable.rd_rss_scan_right_arrow_nightly
                        : R.drawable.rd_rss_scan_right_arrow);

        ((ImageView) findViewById(R.id.next_page))
                .setImageResource(nightMode ? R.drawable.rd_rss_scan_left_arrow_nightly
                        : R.drawable.rd_rss_scan_left_arrow);
        ((ImageView) findViewById(R.id.page_menu))
                .setImageResource(nightMode ? R.drawable.title_btn_more_nightly : R.drawable.title_btn_more);
        ((ImageView) findViewById(R.id.page_reflesh))
                .setImageResource(nightMode ? R.drawable.title_btn_reflesh_nightly : R.drawable.title_btn_reflesh);
        findViewById(R.id.page_split_line).setBackgroundResource(
                nightMode ? R.drawable.line_nightly : R.drawable.line);

        ((ImageView) findViewById(R.id.animation_bar))
                .setImageResource(nightMode ? R.color.rd_article_cell_title_unread_night
                        : R.color.common_theme_color);

        int textColorId = nightMode ? R.color.rd_night_text
                : R.color.rd_black;
        int textColor = getResources().getColor(textColorId);
        if (viewFlipper != null) {
            int pageCount = viewFlipper.getChildCount();
            for (int i = 0; i < pageCount; i++) {
                ViewGroup pageView = (ViewGroup) viewFlipper.getChildAt(i);
                if (pageView != null) {
                    int childCount = pageView.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childView = pageView.getChildAt(j);
                        if (childView != null && childView instanceof TextView) {
                            ((TextView) childView).setTextColor(textColor);

                        }
                    }
                }
            }
        }
        // Runs last so the selected tab's highlight overrides the plain color set in the loop
        // above.
        updateSelectedColor(true);
    }

    /**
     * Drag deltas are in page pixels and are scaled to bar pixels by barWidth / viewWidth.
     * Example: barWidth 96, viewWidth 480, totalDx 100 gives 20. Drags left from the first tab and
     * right from the last tab are ignored.
     */
    public void onTouchScroll(int totalDx, int stepDx) {
        // The bar can follow a drag only while the selected tab is on the shown page.
        if (!isItemInCurrentPage()) {
            LogUtils.logError("channelTitleView", "----------item is not in current page");
            return;
        }
        if (isFirstInPage(0, selectedView) && totalDx <= 0) {
            LogUtils.logError("channelTitleView", "----------first item left scroll return");
            return;
        }
        int lastPageIndex = viewFlipper.getChildCount() - 1;
        if (isLastInPage(lastPageIndex, selectedView) && totalDx >= 0) {
            LogUtils.logError("channelTitleView", "----------last item right scroll return");
            return;
        }
        View pageView = viewFlipper.getCurrentView();
        // Usable page width without padding; it is the denominator of the page-to-bar scale.
        int viewWidth = pageView.getMeasuredWidth()
                - pageView.getPaddingLeft() - pageView.getPaddingRight();
        totalDx = Math.round(((float) barWidth / (float) viewWidth) * totalDx);

        // A drag of a bar width or more only clamps scrollOffset and leaves the bar in place.
        // Smaller drags move the bar by the scaled stepDx through layout().
        if (Math.abs(totalDx) >= barWidth) {
            LogUtils.logError("channelTitleView", "----------distance is large than bar widht");
            scrollOffset = totalDx > 0 ? barWidth : -barWidth;
        } else {
            scrollOffset = totalDx;
            stepDx = Math.round(((float) barWidth / (float) viewWidth) * stepDx);
            LogUtils.logError("channelTitleView", "---------moveWidth:" + stepDx);
            // layout() shifts the bar directly instead of animating it, and each call moves it by
            // its own scaled stepDx, so successive calls add up. Example: barWidth 96, viewWidth
            // 480 and stepDx 15 give a 3-pixel move.
            int left = Math.round(animationBar.getLeft() + stepDx);
            int right = Math.round(animationBar.getRight() + stepDx);
            animationBar.layout(left, animationBar.getTop(), right,
                    animationBar.getBottom());
            animationBar.forceLayout();
        }
    }

    /**
     * The page arithmetic assumes the target is the tab just before the selected one. A visible
     * selected tab that is first on its page makes the flipper go back a page before the slide. If
     * the user has flipped away, the flipper first returns toward the target's page.
     */
    public void selectPrevious(String key) {

        // Nothing precedes the very first tab.
        if (isFirstPageItem(selectedView)) {
            return;
        }
        ViewGroup currentPageView = (ViewGroup) selectedView.getParent();
        int currentPageIndex = ((Integer) currentPageView.getTag()).intValue();
        View targetView = findViewWithTag(viewsByKey.get(key));

        if (targetView == null) {
            LogUtils.logDebug("channelTitleView", "pre view is null");
            return;
        }
        if (targetView == selectedView) {
            return;
        }
        // Stops any running indicator animation before a new one starts; the old tab loses its
        // highlight here.
        animationBar.clearAnimation();
        updateSelectedColor(false);
        animationBar.setVisibility(View.VISIBLE);
        TranslateAnimation slideAnimation = null;
        if (isItemInCurrentPage()) {
            if (isFirstInPage(currentPageIndex, selectedView)) {

                // The old x is captured before the flip, because getLocationOnScreen below
                // overwrites screenLocation.
                int fromX = screenLocation[0];

                // flip to previous page
                showPreviousPage(true);
                targetView.getLocationOnScreen(screenLocation);
                int moveX = screenLocation[0];
                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                        Animation.ABSOLUTE, moveX,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                // Adds scrollOffset so the slide starts where the last drag left the bar.
                int fromX = screenLocation[0] + scrollOffset;
                targetView.getLocationOnScreen(screenLocation);
                int moveX = screenLocation[0];
                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                        Animation.ABSOLUTE, moveX,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }
            slideAnimation.setDuration(animationDuration);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            animationBar.startAnimation(slideAnimation);
        } else {
            // Selected tab is off screen. Example: viewing page 3 with the selected tab on page 1
            // gives diff 2, plus one flip if the selected tab is first on page 1, since the target
            // then sits on page 0. Viewing page 0 instead gives diff 1, minus one under the same
            // condition, leaving no flip.
            int currentPageTag = ((Integer) viewFlipper.getCurrentView().getTag())
                    .intValue();
            int diff = Math.abs(currentPageTag - currentPageIndex);
            int fromX = 0;
            int moveX = 0;
            if (currentPageTag > currentPageIndex) {
                if (isFirstInPage(currentPageIndex, selectedView)) {
                    diff++;
                }
                for (int i = 0; i < diff; i++) {
                    showPreviousPage(true);
                }
            } else {
                if (isFirstInPage(currentPageIndex, selectedView)) {
                    diff--;
                }
                for (int i = 0; i < diff; i++) {
                    showNextPage(true);
                }
            }
            // With no flip the target was already on the shown page, so the bar enters from the
            // right edge. Otherwise it starts from the stored x, which the flips leave unchanged.
            fromX = diff == 0 ? getScreenWidth() : screenLocation[0];
            targetView.getLocationOnScreen(screenLocation);
            moveX = screenLocation[0];

            slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                    Animation.ABSOLUTE, moveX,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideAnimation.setDuration(animationDuration);

            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            animationBar.startAnimation(slideAnimation);
        }
        // Records the target as the selection; screenLocation already holds its x from the read
        // above, and lastSelectedTag gets its ArticleIndex.
        selectedView = targetView;
        slideAnimation.setAnimationListener(new RefreshIndicatorListener(this));
        lastSelectedTag = selectedView.getTag();
    }

    /**
     * When key names the selected tab, snaps the bar back after a drag, except at the first or
     * last edge. For any other tab, forward true goes through selectNext and false through
     * selectPrevious.
     */
    public void scrollToItem(String key, boolean forward) {
        View targetView = findViewWithTag(viewsByKey.get(key));
        // Same tab: the indicator only snaps from its dragged position back under the tab, and is
        // left alone on the first or last edge when the drag points outward.
        if (selectedView == targetView) {
            if (!isItemInCurrentPage()) {
                LogUtils.logError("channelTitleView", "----------item is not in current page");
                return;
            }
            if (isFirstInPage(((Integer) viewFlipper.getCurrentView().getTag())
                    .intValue(), selectedView)
                    && scrollOffset <= 0) {
                LogUtils.logError("channelTitleView", "----------first item left scroll return");
                return;
            }

            if (isLastInPage(((Integer) viewFlipper.getCurrentView().getTag())
                    .intValue(), selectedView)
                    && scrollOffset >= 0) {
                LogUtils.logError("channelTitleView", "----------last item right scroll return");
                return;
            }
            // Requests a layout pass for the bar and the tab before their positions are read.
            animationBar.requestLayout();
            targetView.requestLayout();
            int[] location = new int[2];

            animationBar.getLocationOnScreen(location);
            // The start is the stored x plus the drag offset, matching where onTouchScroll left
            // the bar. The end is read into a local array, so screenLocation keeps its value.
            int fromX = screenLocation[0] + scrollOffset;

            targetView.getLocationOnScreen(location);
            int moveX = location[0];
            TranslateAnimation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                    Animation.ABSOLUTE, moveX, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideAnimation.setDuration(animationDuration);
            slideAnimation.setFillAfter(true);
            animationBar.startAnimation(slideAnimation);
        } else {
            // A different tab: the forward flag decides which neighbour routine performs the move.
            animationBar.requestLayout();
            if (forward) {
                selectNext(key);
            } else {
                selectPrevious(key);
            }

        }
    }

    /**
     * Rebuilds every page for the given channel list. Portrait in either direction gives 5 tabs
     * per page; any other orientation gives 9 and hides both arrows. The first call posts a task
     * that scrolls to channelKey; later calls post a ShowTabTask with the portrait flag instead.
     */
    public void setItems(List infos, String channelKey) {
        int totalCount = infos.size();
        boolean fullMode = false;
        int orientation = UiUtils.getScreenOrientation((Activity) getContext());
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            fullMode = true;
        } else {
            fullMode = false;
        }
        if (fullMode) {
            columnCount = 5;
        } else {
            columnCount = 9;
            findViewById(R.id.next_page).setVisibility(View.INVISIBLE);
            findViewById(R.id.pre_page).setVisibility(View.INVISIBLE);
        }
        // Rounds up: 12 channels at 5 per page give 2 full pages plus one page for the last 2, so
        // 3 pages.
        int pageCount = 0;
        if (totalCount % columnCount == 0) {
            pageCount = totalCount / columnCount;
        } else {
            pageCount = totalCount / columnCount + 1;
        }
        if (viewFlipper.getChildCount() > 0) {
            System.gc();
            viewFlipper.removeAllViews();
        }
        LinearLayout lastPageView = null;
        for (int i = 0; i < pageCount; i++) {
            lastPageView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.channel_title_textview, null);
            lastPageView.setTag(Integer.valueOf(i));
            TextView textView = null;
            final int childCount = lastPageView.getChildCount();
            for (int j = 0; j < childCount; j++) {
                // Global item index of slot j on page i, e.g. page 2, slot 1 at 5 per page is item
                // 11. It assumes each inflated page holds columnCount slots.
                int index = i * columnCount + j;
                textView = (TextView) lastPageView.getChildAt(j);
                textView.setOnTouchListener(itemTouchListener);
                // Every slot starts without a click handler and in the plain color. Only slots
                // that receive an item get the tab listener below, so trailing slots stay untagged
                // and inert, which the last-page checks rely on.
                textView.setOnClickListener(null);
                int colorId = AppSettings.isNightMode() ? R.color.rd_night_text
                        : R.color.rd_black;
                int textColor = getResources().getColor(colorId);
                textView.setTextColor(textColor);

                if (index < totalCount) {
                    ArticleIndex channelInfo = (ArticleIndex) infos.get(index);
                    textView.setText(channelInfo.title);
                    textView.setTag(channelInfo);
                    // The ArticleIndex is both the tab's tag and the map value, so a lookup by key
                    // yields this exact object.
                    viewsByKey.put(channelInfo.channel, channelInfo);

                    textView.setOnClickListener(itemClickListener);

                }
            }
            viewFlipper.addView(lastPageView);
        }
        if (firstLoad) {
            // Posted so it runs on a later pass of the message loop, after the rebuilt pages have
            // been added.
            lastPageView.post(new ScrollToKeyTask(this, channelKey));
            firstLoad = false;
        } else {
            lastPageView.post(new ShowTabTask(this, fullMode));
        }
    }

    /**
     * Tag of the most recent selection, updated by selectNext, selectPrevious and jumpToItem.
     */
    Object lastSelectedTag;

    /**
     * Mirror of selectPrevious for the tab just after the selected one, which the page arithmetic
     * assumes the target is. A visible selected tab that is last on its page triggers a forward
     * flip first; otherwise the slide starts from the stored x plus the drag offset.
     */
    public void selectNext(String key) {
        if (isLastPageItem(selectedView)) {
            return;
        }
        ViewGroup currentPageView = (ViewGroup) selectedView.getParent();
        int currentPageIndex = ((Integer) currentPageView.getTag()).intValue();
        View targetView = findViewWithTag(viewsByKey.get(key));
        if (targetView == null) {
            LogUtils.logDebug("channelTitleView", "next view is null");
            return;
        }
        if (targetView == selectedView) {
            return;
        }
        animationBar.clearAnimation();
        updateSelectedColor(false);

        animationBar.setVisibility(View.VISIBLE);

        TranslateAnimation slideAnimation = null;

        if (isItemInCurrentPage()) {
            if (isLastInPage(currentPageIndex, selectedView)) {
                int fromX = screenLocation[0];
                // flip to next page

                showNextPage(true);
                targetView.getLocationOnScreen(screenLocation);
                int moveX = screenLocation[0];

                // A target x of 0 is replaced by a dimension resource value, and that value is
                // then stored as the new x.
                if (moveX == 0) {
                    moveX = (int) getContext().getResources().getDimension(
                            R.dimen.rd_article_detaile_footer_padding);
                }

                screenLocation[0] = moveX;

                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                        Animation.ABSOLUTE, screenLocation[0],
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                int[] location = new int[2];
                animationBar.getLocationOnScreen(location);
                int fromX = screenLocation[0] + scrollOffset;
                targetView.getLocationOnScreen(screenLocation);
                int moveX = screenLocation[0];
                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                        Animation.ABSOLUTE, moveX,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                LogUtils.logError("channelTitleView", "-----------move to next");
            }
            slideAnimation.setDuration(animationDuration);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            animationBar.startAnimation(slideAnimation);
        } else {

            // Selected tab off screen: flip toward its page, adjusting by one when it is last on
            // its page, because the target is then on the next page. Example: viewing page 0 with
            // the selected tab last on page 1 gives diff 1 plus 1, so two forward flips.
            int currentPageTag = ((Integer) viewFlipper.getCurrentView().getTag())
                    .intValue();
            int diff = Math.abs(currentPageTag - currentPageIndex);
            int fromX = 0;
            int moveX = 0;
            if (currentPageTag > currentPageIndex) {
                if (isLastInPage(currentPageIndex, selectedView)) {
                    diff--;
                }
                for (int i = 0; i < diff; i++) {
                    showPreviousPage(true);
                }
            } else {
                if (isLastInPage(currentPageIndex, selectedView)) {
                    diff++;
                }
                for (int i = 0; i < diff; i++) {
                    showNextPage(true);
                }
            }
            // With no flip the target was already shown, so the bar enters from beyond the left
            // edge.
            fromX = diff == 0 ? -animationBar.getMeasuredWidth() : screenLocation[0];
            targetView.getLocationOnScreen(screenLocation);
            moveX = screenLocation[0];

            slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                    Animation.ABSOLUTE, moveX, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            slideAnimation.setDuration(animationDuration);

            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            animationBar.startAnimation(slideAnimation);
        }
        selectedView = targetView;
        slideAnimation.setAnimationListener(new RefreshTitleListener(this));
        lastSelectedTag = selectedView.getTag();
    }

    /**
     * Selects the tab for key wherever it is, flipping any number of pages. If it is already
     * selected, only the pages are flipped until its page shows. Otherwise the bar slides within
     * the page, or, after the flips, enters from the left edge going back and from the right edge
     * going forward.
     */
    public void jumpToItem(String key) {
        View targetView = findViewWithTag(viewsByKey.get(key));
        View pageView = viewFlipper.getCurrentView();
        int currentPageIndex = ((Integer) pageView.getTag()).intValue();
        // key must name a tab built by setItems; the tag of the tab's parent page gives the target
        // page index.
        ViewGroup newPageView = (ViewGroup) targetView.getParent();
        int targetPageIndex = ((Integer) newPageView.getTag()).intValue();
        if (targetView == selectedView) {
            // Example: showing page 3 with the tab on page 1 gives diff 2 and two backward flips;
            // a negative diff flips forward instead.
            int diff = currentPageIndex - targetPageIndex;
            if (diff >= 0) {
                for (int i = 0; i < diff; i++) {
                    showPreviousPage(true);
                }
            } else {
                for (int i = 0; i < -diff; i++) {
                    showNextPage(true);
                }
            }
            return;
        }
        updateSelectedColor(false);
        animationBar.setVisibility(View.VISIBLE);

        TranslateAnimation slideAnimation = null;
        boolean move2Right = false;
        if (currentPageIndex == targetPageIndex) {
            int currentLeft = screenLocation[0];
            targetView.getLocationOnScreen(screenLocation);
            int targetLeft = screenLocation[0];
            // Within a page, a larger target x means the bar moves right; the direction goes to
            // the end listener.
            move2Right = targetLeft > currentLeft;
            slideAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                    currentLeft, Animation.ABSOLUTE, targetLeft,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideAnimation.setDuration(animationDuration);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            animationBar.startAnimation(slideAnimation);
        } else {
            // The target's x is read before the flips and becomes the slide's end point.
            targetView.getLocationOnScreen(screenLocation);

            if (currentPageIndex > targetPageIndex) {
                for (int i = 0; i < currentPageIndex
                        - targetPageIndex; i++) {
                    showPreviousPage(true);
                }
                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                        -animationBar.getMeasuredWidth(), Animation.ABSOLUTE,
                        screenLocation[0], Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                // Coming in from the left edge, the bar travels right.
                move2Right = true;

            } else {
                for (int i = 0; i < targetPageIndex
                        - currentPageIndex; i++) {
                    showNextPage(true);
                }
                slideAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                        getScreenWidth(), Animation.ABSOLUTE,
                        screenLocation[0], Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }

            slideAnimation.setDuration(animationDuration);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator());
            animationBar.startAnimation(slideAnimation);
        }

        slideAnimation.setAnimationListener(new SlideAnimationListener(this,
                targetView, move2Right));
        selectedView = targetView;
        lastSelectedTag = selectedView.getTag();

    }

    public void setOnMenuClickListener(OnClickListener listener) {
        menuClickListener = listener;
    }

    public void setOnRefleshClickListener(OnClickListener listener) {
        refleshClickListener = listener;
    }

    public void setOnTitleBarItemSelectedListener(TabSelectListener listener) {
        this.itemSelectedListener = listener;
    }

    void setAutoSliding(boolean autoSliding) {
        this.autoSliding = autoSliding;
    }
}
