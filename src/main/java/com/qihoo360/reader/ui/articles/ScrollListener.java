/*
 * Pauses the list's image loading while a fling is running and resumes it otherwise. It preloads
 * the visible images once scrolling settles, based on the previous scroll state.
 */
package com.qihoo360.reader.ui.articles;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
    final ArticleAdapter owner;
    final ArticleListAdapter loader;

    private int scrollState;

    ScrollListener(ArticleAdapter owner, ArticleListAdapter loader) {
        this.owner = owner;
        this.loader = loader;

        scrollState = SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // nothing
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            loader.setPaused(true);
        } else {
            loader.setPaused(false);
            // Preloads when the list goes idle from anything other than a touch scroll, or when a
            // touch catches a fling. Going idle after a plain touch scroll does not trigger a
            // preload.
            if ((scrollState == SCROLL_STATE_IDLE && this.scrollState != SCROLL_STATE_TOUCH_SCROLL)
                    || (scrollState == SCROLL_STATE_TOUCH_SCROLL && this.scrollState == SCROLL_STATE_FLING)) {
                loader.preloadImages(view);
            }
        }
        this.scrollState = scrollState;
    }
}
