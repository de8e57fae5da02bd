/*
 * Drives the article detail pager. bindAdapter fixes the adapter and start position, the touch
 * handlers drag all three ArticlePage slots together, and on release scrollToPage picks the target
 * slot and starts a Scroller. computeScroll steps that Scroller until a posted
 * ScrollFinishedRunnable takes over. The slots share currentPageIndex and currentPosition, and
 * pendingScroll shuts out touch and relayout while a settle runs. Settling past the last article
 * sets preloadPending; updateLoadState later receives the outcome, rebinds the slots and posts a
 * reset. Font size, night mode and the controls toggle are applied to every slot.
 */
package com.qihoo360.reader.ui.articles;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.ui.UiUtils;

/**
 * 详细页左右滑动切换文章
 *
 * Horizontal pager that recycles three ArticlePage slots as a ring, like ChannelSwitchView. The
 * slot at currentPageIndex shows the article at currentPosition, and its ring neighbours hold the
 * articles before and after it. The slot after the last article is the loading page: settling on
 * it asks the PreloadController to load older articles.
 */
public class ArticleViewPaper extends FrameLayout {

    /**
     * Reading position of the current list when the last pager was released: first visible row
     * and its top offset. restoreLastState puts it back.
     */
    private static int lastListPosition = 0;
    private static int lastListTop = 0;

    /**
     * The three reusable slots, indexed 0 to 2; which article a slot shows depends only on its
     * ring distance from currentPageIndex, as positionOf computes.
     */
    ArticlePage[] pages;
    Context context;
    ViewGroup.LayoutParams layoutParams;
    ArticleAdapter adapter;
    /**
     * Set through setOnOverScrollListener and may stay null, so updateLoadState checks it before
     * calling onPageShown.
     */
    PreloadController preloader;

    /**
     * currentPageIndex is the slot on screen and currentPosition its adapter position, which
     * equals the article count while the loading page is shown.
     */
    int currentPageIndex = 0;
    int currentPosition = 0;

    /**
     * Slot and position rebound once the running scroll settles: the slot that wrapped around to
     * the far side of the ring.
     */
    int pendingIndex = 0;
    int pendingPosition = 0;

    /**
     * Article count taken just before a preload starts, so its result can be told apart.
     */
    int galleryCount = 0;

    /**
     * Set while a horizontal drag owns the touch stream; PageScrollState clears it when the page
     * starts to settle.
     */
    boolean scrollLocked = false;
    /**
     * preloadPending is recomputed by every scrollToPage: true exactly when the settled position
     * lies past the last article.
     */
    boolean preloadPending = false;
    boolean loadInProgress = false;
    boolean pendingReload = false;
    /**
     * While pendingScroll is set, which scrollToPage does, both touch handlers consume every event
     * and onLayout keeps the offsets; reload clears it.
     */
    boolean pendingScroll = false;
    /**
     * Keeps the first-page toast from being posted again on every move; scrollToPage clears it
     * once the position leaves the first article.
     */
    boolean firstToastShown = false;

    /**
     * applyControls reads this for every slot, including slots bound later, so newly bound pages
     * match the current toggle.
     */
    private boolean controlsHidden = false;
    private PageScrollState scrollState;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private FirstPageToastRunnable firstPageToast;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * downX and downY hold the ACTION_DOWN point for the slop test; lastX is the previous move's
     * x, so each move adds only its own step to dragDistance.
     */
    private int downX;
    private int downY;
    private int lastX;
    /**
     * Total horizontal drag of the gesture, positive towards the next article; every slot is
     * scrolled by it during a drag.
     */
    private int dragDistance;

    public ArticleViewPaper(Context context) {
        this(context, null);
    }

    public ArticleViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pages = new ArticlePage[3];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new ArticlePage(this, i, this);
        }
        scrollState = new PageScrollState(this);
        scroller = new Scroller(context);
        firstPageToast = new FirstPageToastRunnable(this);
        // touchSlop gates the intercept and minFlingVelocity the fling test on ACTION_UP, both
        // scaled for the screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setOnOverScrollListener(PreloadController preloader) {
        this.preloader = preloader;
    }

    /**
     * Shows the article at position in slot 0 and binds its neighbours.
     */
    public void bindAdapter(ArticleAdapter adapter, int position) {
        this.adapter = adapter;
        adapter.toggleListener = new PaperCallbackAdapter(this);
        currentPageIndex = 0;
        currentPosition = position;
        // Snapshot that updateLoadState compares against to tell whether a preload added rows.
        galleryCount = getGalleryCount();
        updatePage(currentPageIndex, true);
        layoutPage(currentPageIndex);
        // Sets the navigation titles once the pages are bound.
        post(new ScrollFinishedRunnable(this));
    }

    /**
     * Rebinds the pages after the adapter's data changed under them. Slot 0 shows the current
     * article again; slots 1 and 2 show the loading view until a settled scroll binds them.
     */
    public void reload() {
        if (adapter == null) {
            return;
        }
        // A running settle would keep moving the slots through computeScroll, so it is stopped and
        // pendingScroll cleared before rebinding.
        scroller.abortAnimation();
        pendingScroll = false;
        galleryCount = getGalleryCount();
        currentPageIndex = 0;
        // Position -1 makes bindSlot see a mismatch and rebind slot 0 even when its position is
        // unchanged.
        for (ArticlePage page : pages) {
            page.position = -1;
            page.title = null;
        }
        updatePage(currentPageIndex, false);
        pages[currentPageIndex].hideScreenshot();
        layoutPage(currentPageIndex);
        // The neighbours are hidden rather than bound now; RefreshPagesRunnable runs only after
        // this call returns.
        pages[1].setContainerVisibility(View.INVISIBLE, false);
        pages[2].setContainerVisibility(View.INVISIBLE, false);
        post(new RefreshPagesRunnable(this));
    }

    /**
     * Puts the current list back at the reading position saved by the last release.
     */
    public void restoreLastState() {
        ListView listView = currentList();
        if (listView != null) {
            listView.setSelectionFromTop(lastListPosition, lastListTop);
        }
    }

    /**
     * Saves the reading position of the current list and drops the shared row views.
     */
    public void release() {
        ListView listView = currentList();
        if (listView != null) {
            // The first visible row and its top offset, negative when the row is partly scrolled
            // off, are what restoreLastState hands to setSelectionFromTop.
            View first = listView.getChildAt(0);
            lastListPosition = listView.getFirstVisiblePosition();
            lastListTop = (first == null) ? 0 : first.getTop();
        }
        scroller.abortAnimation();
        // recycleBin is static on ArticleAdapter, so clearing it affects every adapter.
        ArticleAdapter.recycleBin.clear();
    }

    /**
     * Result of a preload: 0 loaded count articles (the adapter already holds them), 1 failed,
     * -1 nothing older is left. Both preload flags are cleared afterwards.
     */
    public void updateLoadState(int state, long count) {
        if (adapter != null) {
            // A success counts only if the adapter grew past the snapshot; a 0 that added nothing
            // falls through to the last-page branch.
            if (state == 0 && getGalleryCount() > galleryCount) {
                // Must be taken before galleryCount is updated: with 10 articles and
                // currentPosition 10 the loading page is on screen, and once 20 more arrive
                // position 10 becomes a real article.
                boolean onLoadingPage = currentPosition >= galleryCount;
                galleryCount = getGalleryCount();
                updatePage(currentPageIndex, true);
                // The loading page now shows the first of the new articles.
                if (onLoadingPage && preloader != null) {
                    preloader.onPageShown(currentPosition);
                }
                pages[currentPageIndex].setNavigationTitles(
                        pages[previousIndex(currentPageIndex)].title,
                        pages[nextIndex(currentPageIndex)].title);
            } else if (state == 1) {
                // The loading page stays and shows the failure; the next settled scroll on it
                // tries again.
                for (int i = 0; i < pages.length; i++) {
                    // Only slots whose ring position lies past the last article show the failure
                    // text.
                    if (positionOf(i) > getLastPosition()) {
                        pages[i].showLoading(context.getString(R.string.rd_article_load_more_failed));
                    }
                }
            } else {
                UiUtils.showToast(context.getString(R.string.rd_article_last_page));
                // If the loading page is on screen, the pager slides back one article.
                if (currentPosition > getLastPosition()) {
                    scrollToPage(-1);
                }
            }
        }
        // Posted rather than run directly, so the flags reset only after the current message
        // finishes.
        post(new ResetLoadStateRunnable(this));
    }

    /**
     * A body finished loading: a slot showing that article off screen takes a new screenshot.
     */
    public void refreshPage(int position) {
        for (int i = 0; i < pages.length; i++) {
            // The current slot is skipped because it shows the live list, which needs no
            // screenshot.
            if (i != currentPageIndex && pages[i].position == position) {
                pages[i].showScreenshot();
            }
        }
    }

    /**
     * The current article's position; on the loading page, the last article's.
     */
    public int getPosition() {
        // With 10 articles, currentPosition 10 on the loading page returns 9.
        return Math.min(currentPosition, getLastPosition());
    }

    /**
     * Steps the shared text size and redraws the pages with it.
     */
    public void changeFontSize(boolean larger) {
        // The limit is checked before the step, so textSize never moves past the adapter's bound.
        if (adapter == null || adapter.isFontSizeAtLimit(larger)) {
            return;
        }
        // textSize is static on ArticleAdapter, so every page reads the new size when it redraws.
        ArticleAdapter.textSize += larger ? ArticleAdapter.TEXT_SIZE_STEP : -ArticleAdapter.TEXT_SIZE_STEP;
        redrawPages();
    }

    public void setNightMode(boolean nightMode) {
        setBackgroundColor(getResources().getColor(nightMode ? R.color.rd_night_bg : R.color.rd_col_white));
        if (adapter != null) {
            for (ArticlePage page : pages) {
                // Slots never bound have no pageView and are skipped; the header's first child is
                // rethemed by the adapter's headerBinder.
                if (page.pageView != null) {
                    View header = page.pageView.findViewById(R.id.rd_article_list_header_container);
                    adapter.headerBinder.applyTheme(context, ((ViewGroup) header).getChildAt(0));
                }
            }
        }
        redrawPages();
    }

    /**
     * Offset of a slot when slot current is shown: the previous slot sits one page to the left,
     * the next one page to the right.
     */
    int scrollOffsetOf(int index, int current) {
        // Width excludes padding: with 720 px and current slot 1, slot 0 gets 720, slot 2 gets
        // -720 and slot 1 stays at 0.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (index == previousIndex(current)) {
            return width;
        } else if (index == nextIndex(current)) {
            return -width;
        }
        return 0;
    }

    /**
     * Ring arithmetic over the three slots: 0 -> 2, 1 -> 0, 2 -> 1.
     */
    int previousIndex(int index) {
        return index != 0 ? index - 1 : 2;
    }

    /**
     * Ring arithmetic over the three slots: 0 -> 1, 1 -> 2, 2 -> 0.
     */
    int nextIndex(int index) {
        return index != 2 ? index + 1 : 0;
    }

    int getLastPosition() {
        return getGalleryCount() - 1;
    }

    int getGalleryCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Scrolls every slot to its rest offset around slot index.
     */
    void layoutPage(int index) {
        for (ArticlePage page : pages) {
            page.scrollToOffset(0, 0, index);
        }
    }

    /**
     * Binds the slot to the position the ring gives it when it holds another one; with
     * neighbours, its two ring neighbours as well.
     */
    void updatePage(int index, boolean neighbours) {
        bindSlot(index);
        if (neighbours) {
            bindSlot(previousIndex(index));
            bindSlot(nextIndex(index));
        }
    }

    void showControls() {
        controlsHidden = false;
        for (ArticlePage page : pages) {
            applyControls(page);
        }
    }

    void hideControls() {
        controlsHidden = true;
        for (ArticlePage page : pages) {
            applyControls(page);
        }
    }

    String titleAt(int position) {
        Article article = (adapter == null) ? null : (Article) adapter.getItem(position);
        // Html.fromHtml flattens markup and entities in the stored title; a missing article or
        // title gives null.
        return (article == null || article.title == null) ? null : Html.fromHtml(article.title).toString();
    }

    /**
     * The first 60 characters of the article's plain text, or null when it has none.
     */
    String summaryAt(int position) {
        Article article = (adapter == null) ? null : (Article) adapter.getItem(position);
        if (article == null || article.description == null) {
            return null;
        }
        // Only the literal text <img> is removed before flattening, then the result is trimmed.
        String text = Html.fromHtml(article.description.replaceAll("<img>", "")).toString().trim();
        // An 80-character text becomes its first 60 characters plus an ellipsis, 61 in all; 60 or
        // fewer are returned whole.
        return text.length() > 60 ? text.substring(0, 60) + "…" : text;
    }

    /**
     * Position a slot shows around the current one; it may lie outside the adapter.
     */
    private int positionOf(int index) {
        if (index == nextIndex(currentPageIndex)) {
            return currentPosition + 1;
        } else if (index == previousIndex(currentPageIndex)) {
            return currentPosition - 1;
        }
        return currentPosition;
    }

    private void bindSlot(int index) {
        int position = positionOf(index);
        // A slot is rebound when its position changed, and always when it lies past the last
        // article, so the loading page is refreshed on every pass.
        if (pages[index].position != position || position > getLastPosition()) {
            pages[index].bindPage(position);
            applyControls(pages[index]);
        }
        // position > 0 keeps an empty adapter, whose last position is -1, from showing the loading
        // text at position 0.
        if (position > getLastPosition() && position > 0) {
            pages[index].showLoading(context.getString(R.string.rd_article_loading_more));
        }
    }

    private void applyControls(ArticlePage page) {
        if (page.pageView != null) {
            // The indicator and the expand button are swapped: hidden controls leave only the
            // expand button visible.
            page.pageView.findViewById(R.id.rd_viewer_indicator_container)
                    .setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
            page.pageView.findViewById(R.id.rd_viewer_expand)
                    .setVisibility(controlsHidden ? View.VISIBLE : View.GONE);
        }
    }

    private ListView currentList() {
        View pageView = pages[currentPageIndex].pageView;
        return pageView == null ? null : (ListView) pageView.findViewById(R.id.rd_article_detail_content);
    }

    /**
     * The current list rebuilds its rows at once; the other pages rebuild theirs into new
     * screenshots.
     */
    private void redrawPages() {
        ListView listView = currentList();
        if (listView != null) {
            listView.invalidateViews();
        }
        // The other slots are handled by a posted ClearPagesRunnable, after this call returns.
        post(new ClearPagesRunnable(this));
    }

    /**
     * Settles the pages: 1 moves to the next article (or the loading page after the last one),
     * -1 to the previous one, 0 back into place.
     */
    private void scrollToPage(int direction) {
        int target = currentPageIndex;
        // Allows one step past the last article: with 10 articles, moving on from position 9 lands
        // on position 10, the loading page, and no further.
        if (direction > 0 && currentPosition <= getLastPosition()) {
            target = nextIndex(currentPageIndex);
            currentPosition++;
            // The slot two steps ahead has wrapped to the far side of the ring and must show
            // currentPosition + 1 once the settle ends; pendingReload marks that.
            pendingIndex = nextIndex(target);
            pendingPosition = currentPosition + 1;
            pendingReload = true;
        } else if (direction < 0 && currentPosition > 0) {
            target = previousIndex(currentPageIndex);
            currentPosition--;
            pendingIndex = previousIndex(target);
            pendingPosition = currentPosition - 1;
            pendingReload = true;
        }
        // Leaving the first article lets the first-page toast be posted again on a later drag
        // there.
        if (currentPosition > 0) {
            firstToastShown = false;
        }
        preloadPending = currentPosition > getLastPosition();
        currentPageIndex = target;
        // From here touch is blocked until the settle ends; scrollState supplies the start,
        // distance and duration for the target slot.
        pendingScroll = true;
        scrollState.beginScroll(target);
        scroller.startScroll(scrollState.startScroll, 0, scrollState.scrollDistance, 0,
                scrollState.animationDuration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves all slots to the scroller's x relative to the new current slot; the
        // final frame posts ScrollFinishedRunnable instead of another invalidate.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            for (ArticlePage page : pages) {
                page.scrollToOffset(x, 0, currentPageIndex);
            }
            if (scroller.isFinished()) {
                post(new ScrollFinishedRunnable(this));
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped while settling, so a layout pass does not snap the slots to rest mid-animation.
        if (changed && !pendingScroll) {
            layoutPage(currentPageIndex);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        // While a page settles every event is taken, so children never see it.
        if (pendingScroll) {
            return true;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                dragDistance = 0;
                scrollLocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag past touch slop that is mostly horizontal is taken from the list.
                int dx = Math.abs(downX - x);
                // With touchSlop 16 and a 30 px horizontal move, the vertical move must stay under
                // 21 px for the pager to take the gesture.
                if (!scrollLocked && dx > touchSlop && Math.abs(downY - y) < dx * 0.7f) {
                    scrollLocked = true;
                    lastX = x;
                }
                break;
            default:
                // Up, cancel and any other action release the lock, so the next gesture starts
                // unlocked.
                scrollLocked = false;
                break;
        }
        return scrollLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        if (pendingScroll) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int x = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                dragDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which brings in the next article.
                int dx = lastX - x;
                lastX = x;
                // With dragDistance 20 and dx -30 at the first article, the total would be -10, so
                // dx becomes -20 and the total returns to 0.
                if (dragDistance + dx < 0 && currentPosition <= 0) {
                    // Nothing lies before the first article: the page stays and a toast says so.
                    dx = -dragDistance;
                    if (!firstToastShown) {
                        removeCallbacks(firstPageToast);
                        post(firstPageToast);
                    }
                } else if (dragDistance + dx > 0 && currentPosition > getLastPosition()) {
                    // Nothing lies after the loading page.
                    dx = -dragDistance;
                }
                dragDistance += dx;
                for (ArticlePage page : pages) {
                    page.scrollToOffset(dragDistance, 0, currentPageIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = 0;
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Units of 1000 give pixels per second, the unit of minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int width = getWidth() - getPaddingLeft() - getPaddingRight();
                    // A fling in the drag's direction or a drag over a third of the page
                    // switches.
                    if (Math.abs(velocity) >= minFlingVelocity && velocity * dragDistance < 0
                            || Math.abs(dragDistance) > width / 3) {
                        // With width 720, a 250 px drag exceeds 240 and switches even without a
                        // fling; a positive total goes to the next article.
                        direction = dragDistance > 0 ? 1 : (dragDistance < 0 ? -1 : 0);
                    }
                }
                // On cancel direction stays 0, so the pages slide back into place.
                velocityTracker.recycle();
                velocityTracker = null;
                scrollLocked = false;
                dragDistance = 0;
                scrollToPage(direction);
                break;
            default:
                break;
        }
        return true;
    }

}
