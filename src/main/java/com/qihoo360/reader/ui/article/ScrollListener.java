/*
 * Reacts to scroll state changes of the article list. While the user drags or flings, it pauses
 * image loading, restores any highlighted title and hides tips. When scrolling stops, it resumes
 * loading and loads a page in the direction of the last gesture, using the Y values stored by
 * TouchListener. The first change also records a one-time statistic and saves a preference flag.
 */
package com.qihoo360.reader.ui.article;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.qihoo360.reader.AppSettings;
import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class ScrollListener implements OnScrollListener {
    final ArticleReadFragment article;
    
    ScrollListener(ArticleReadFragment article) {
        this.article = article;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                || (scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
            article.adapter.setPaused(true);
            
            article.restoreTitleColor();
            
            if (article.stateListener != null) {
                article.stateListener.hideTips();
            }
            
        } else {
            // Only a move into idle from a moving state does the resume work, so repeated idle
            // reports are skipped.
            if (article.lastScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                if (article.stateListener != null) {
                    article.stateListener.showTips();
                }
                
                article.adapter.setPaused(false);
                article.adapter.preloadImages(view);
                
                // touchUpY holds the finger-up Y and touchDownY the finger-down Y. A positive
                // difference means the finger moved down, so refresh from two rows above the first
                // visible row; otherwise refresh from the last visible row.
                if (article.touchUpY - article.touchDownY > 0) {
                    // Example: finger down at y=300 and up at y=500 gives +200. Offscreen rows are
                    // then recycled with false, and with the first visible row at 10 the page load
                    // starts at 8.
                    article.adapter.recycleOffscreen(view, false);
                    article.adapter.loadPageAsync(
                                                article.listView.getFirstVisiblePosition() - 2,
                                                false);
                } else {
                    article.adapter.recycleOffscreen(view, true);
                    article.adapter.loadPageAsync(article.listView.getLastVisiblePosition(), true);
                }
            }
        }
        // lastScrollState is updated only after the checks above, because the idle branch compares
        // against the previous state.
        article.listView.setScrollState(scrollState);
        article.lastScrollState = scrollState;
        
        // The static flag limits the statistic to one record per process, and the preference key
        // stores the same fact on disk.
        if (!ArticleReadFragment.verticalScrollRecorded) {
            ArticleReadFragment.verticalScrollRecorded = true;
            StatisticsManager.getInstance().record(UXKeys.KEY_1002013, 1);
            AppSettings.getPrefs().edit().putBoolean("vertical_scroll_recorded", true).commit();
        }
    }
    
}
