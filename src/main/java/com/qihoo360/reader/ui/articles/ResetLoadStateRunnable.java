/*
 * Clears the pager's pending-preload and load-in-progress flags, logging the in-progress flag
 * before and after. After that, ScrollFinishedRunnable can start a new preload.
 */
package com.qihoo360.reader.ui.articles;

import com.qihoo360.reader.util.LogUtils;

class ResetLoadStateRunnable implements Runnable {

    final ArticleViewPaper paper;

    ResetLoadStateRunnable(ArticleViewPaper paper) {
        this.paper = paper;
    }

    @Override
    public void run() {
        LogUtils.logDebug("Prestrain", "-- Assignment Before ---- mIsLoadProcess: " + paper.loadInProgress);
        paper.preloadPending = false;
        paper.loadInProgress = false;
        LogUtils.logDebug("Prestrain", "-- Assignment After ---- mIsLoadProcess: " + paper.loadInProgress);
    }

}
