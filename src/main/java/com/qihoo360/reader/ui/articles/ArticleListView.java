/*
 * A ListView with a pull-down gesture and a load-more footer that behaves as a small state
 * machine. Touch handling follows a drag that begins with the list at its top, pads the top by
 * half the drag, and calls the pull listener on release past PULL_DP. loadMore puts the footer
 * into loading and calls the Startable. Result and lifecycle calls from outside then move it to
 * idle, failed or end. setScrollState and performScroll start a load-more once a settled scroll
 * nears the end, but only from idle.
 */
package com.qihoo360.reader.ui.articles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.view.ReportSizeChangeListView;

/**
 * Channel article list with pull-to-refresh and a load-more footer. A drag that starts at the
 * list's top and pulls it down by PULL_DP or more asks the pull listener to refresh on release.
 * When a scroll settles within loadMoreThreshold rows of the end, it asks its Startable to load
 * more, and the footer shows how that went. The footer is the only extra row and comes after the
 * last page, so list positions are adapter positions.
 */
public class ArticleListView extends ReportSizeChangeListView implements View.OnClickListener {

    /**
     * Footer states. The first three are the result codes of setState: 0 loaded, 1 failed, -1 no
     * more rows.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_FAILED = 1;
    static final int STATE_END = -1;
    static final int STATE_LOADING = 2;

    /**
     * The footer row. PaddingRunnable sets its bottom padding to basePaddingBottom, plus
     * bottomPaddingExtra when enabled.
     */
    View contentView;
    int basePaddingBottom = 10;
    int bottomPaddingExtra = 48;
    boolean paddingEnabled = false;

    private TextView footerText;
    private View footerProgress;

    private Startable refreshListener = null;
    /**
     * At the default 0, a load starts only when the footer itself is on screen, because the last
     * visible position must reach rows, which is the footer's index.
     */
    private int loadMoreThreshold = 0;
    /**
     * Starts idle, so the first settled scroll near the end can load.
     */
    private int footerState = STATE_IDLE;
    /**
     * Reported through setScrollState; performScroll acts only while this is idle.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    static final int PULL_DP = 60;
    private View.OnClickListener pullListener = null;
    /**
     * -1 means no pull is being tracked; otherwise it is the y of a down press made at the top.
     */
    private float pullStartY = -1;
    /**
     * In pixels; setPullDistance keeps it at 0 or above.
     */
    private int pullDistance = 0;

    public ArticleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    public ArticleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public ArticleListView(Context context) {
        super(context);
        initFooter(context);
    }

    /**
     * Added before any adapter is set, as older ListViews require. The footer cannot be selected,
     * so taps reach onClick and not the item click listener.
     */
    private void initFooter(Context context) {
        // Inflated with no parent; the list supplies its layout params when the footer is added.
        contentView = LayoutInflater.from(context).inflate(R.layout.rd_article_list_footer, null);
        footerText = (TextView) contentView.findViewById(R.id.rd_article_list_footer_text);
        footerProgress = contentView.findViewById(R.id.rd_article_list_footer_progress);
        contentView.setOnClickListener(this);
        addFooterView(contentView, null, false);
        // Starts with the load-more prompt and with the progress hidden.
        setFooterState(STATE_IDLE);
    }

    private void setFooterState(int state) {
        footerState = state;
        // Progress shows only while loading. Any state other than loading, failed or end shows the
        // idle prompt.
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        int textId;
        if (state == STATE_LOADING) {
            textId = R.string.rd_article_list_loading;
        } else if (state == STATE_FAILED) {
            textId = R.string.rd_article_list_load_failed;
        } else if (state == STATE_END) {
            textId = R.string.rd_article_list_no_more;
        } else {
            textId = R.string.rd_article_load_more;
        }
        footerText.setText(textId);
    }

    private void loadMore() {
        // Without a listener nothing happens and the footer keeps its state, so it cannot be left
        // showing loading.
        if (refreshListener != null) {
            setFooterState(STATE_LOADING);
            // The footer leaves loading only when a caller reports back, through setState,
            // onRefreshed, onLeave or one of the other setters.
            refreshListener.onStart();
        }
    }

    /**
     * A tap on the footer loads more unless a load is running or the end was reached.
     */
    @Override
    public void onClick(View v) {
        if (footerState == STATE_IDLE || footerState == STATE_FAILED) {
            loadMore();
        }
    }

    public void setOnRefreshListener(Startable listener) {
        refreshListener = listener;
    }

    public void setOnPullListener(View.OnClickListener listener) {
        pullListener = listener;
    }

    private boolean isAtTop() {
        // The list counts as at its top when the first row is visible and not above the top
        // padding; an empty list counts too.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    /**
     * While pulled, the rows follow the finger at half its distance.
     */
    private void setPullDistance(int distance) {
        // An upward drag gives a negative distance, which is clamped to 0.
        pullDistance = Math.max(distance, 0);
        // Example: a 120 px pull gives 60 px of top padding.
        setPadding(getPaddingLeft(), pullDistance / 2, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down press at the top arms a pull. A press further down stores -1, so the
                // following moves only scroll.
                pullStartY = isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once pullDistance is positive, moves keep updating it without checking the top
                // again. Before that, the list must still be at its top.
                if (pullStartY >= 0 && (pullDistance > 0 || isAtTop())) {
                    setPullDistance((int) (event.getY() - pullStartY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullListener != null
                        && pullDistance >= PULL_DP * getResources().getDisplayMetrics().density) {
                    pullListener.onClick(this);
                }
                // falls through
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                // Up falls through to here as cancel does, so after either one the top padding
                // returns to 0 and the next gesture starts untracked.
                setPullDistance(0);
                break;
        }
        // super still receives every event, so normal scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * Rows from the end at which a settled scroll loads more. With 3, the load starts once one
     * of the last three pages is on screen.
     */
    public void setLoadMoreThreshold(int threshold) {
        loadMoreThreshold = threshold;
    }

    /**
     * The list's own scroll listener is taken by the fragment, which reports the state here.
     */
    public void setScrollState(int state) {
        scrollState = state;
        if (state == OnScrollListener.SCROLL_STATE_IDLE) {
            // Posted so the visible positions have settled when the end is checked.
            post(new ScrollRunnable(this));
        }
    }

    /**
     * Loads more when the list rests with its end in reach and the footer is idle.
     */
    void performScroll() {
        // Does nothing while scrolling, while a load runs, after a failure or the end, and when no
        // adapter is set.
        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE || footerState != STATE_IDLE
                || getAdapter() == null) {
            return;
        }
        // The footer is left out so that rows counts adapter rows only. With 20 rows and threshold
        // 5, a last visible position of 15 or more loads.
        int rows = getCount() - getFooterViewsCount();
        if (rows > 0 && getLastVisiblePosition() >= rows - loadMoreThreshold) {
            loadMore();
        }
    }

    /**
     * Result of a load-more: 0 loaded (count rows), 1 failed, -1 no more rows.
     */
    public void setState(int state, int count) {
        // The code maps straight to a footer state: 0 idle, 1 failed, -1 end. count is not read
        // here.
        setFooterState(state);
    }

    /**
     * Result of a refresh that left the rows as they were: 1 failed, -1 nothing new. After a
     * failure older rows cannot load either, so an idle footer shows the failure and waits for a
     * tap instead of loading on the next scroll.
     */
    public void setRefreshState(int state, int count) {
        // A footer that is loading, failed or at its end is left alone, and so is one after a
        // refresh that found nothing new.
        if (state == STATE_FAILED && footerState == STATE_IDLE) {
            setFooterState(STATE_FAILED);
        }
    }

    /**
     * The list was rebound to the newest rows, so an earlier end or failure of the footer no
     * longer holds.
     */
    public void onRefreshed(int state, int count, boolean hasMore) {
        // Example: hasMore false shows the no-more text and blocks scroll loads until clear,
        // onDetailLoaded(false) or another refresh resets it.
        setFooterState(hasMore ? STATE_IDLE : STATE_END);
    }

    /**
     * The channel's rows were replaced; the list starts over.
     */
    public void onReload() {
        clear();
    }

    /**
     * Called when the list is emptied for another channel.
     */
    public void clear() {
        // The scroll state is reset too, so performScroll is not blocked by a state left over from
        // the old list.
        scrollState = OnScrollListener.SCROLL_STATE_IDLE;
        setFooterState(STATE_IDLE);
    }

    /**
     * The article viewer opens and the channel's running loads are stopped, so a load-more still
     * shown as running will not report back.
     */
    public void onLeave() {
        // Failed and end states are kept; only a running load goes back to idle.
        if (footerState == STATE_LOADING) {
            setFooterState(STATE_IDLE);
        }
    }

    /**
     * The viewer reached the channel's end.
     */
    public void onDetailFailed() {
        setFooterState(STATE_END);
    }

    /**
     * The viewer came back without reaching the end, unless noMore says otherwise.
     */
    public void onDetailLoaded(boolean noMore) {
        setFooterState(noMore ? STATE_END : STATE_IDLE);
    }

    /**
     * Shows the footer for its state again and loads more if the end is in reach.
     */
    public void refreshFooter() {
        // Reapplying the current state resets the text and progress to match it. performScroll
        // then loads if the list is resting near its end.
        setFooterState(footerState);
        performScroll();
    }
}
