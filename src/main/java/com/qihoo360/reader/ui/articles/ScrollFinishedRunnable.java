package com.qihoo360.reader.ui.articles;

import com.qihoo360.reader.util.LogUtils;

/**
 * Runs once a page scroll settles. It starts a pending preload or shows that one is running, applies a deferred
 * rebind, then refreshes the navigation titles of the current page.
 */
class ScrollFinishedRunnable implements Runnable {

    final ArticleViewPaper paper;

    ScrollFinishedRunnable(ArticleViewPaper paper) {
        this.paper = paper;
    }

    @Override
    public void run() {
        if (paper.preloadPending) {
            LogUtils.logDebug("Prestrain", "-- OnScrollFinished -- mIsLoadProcess: " + paper.loadInProgress);
            // If a load is already in progress, the page only shows that instead of starting
            // another. galleryCount is captured just before a new preload starts.
            if (!paper.loadInProgress && paper.preloader != null) {
                paper.galleryCount = paper.getGalleryCount();
                paper.loadInProgress = paper.preloader.startPreload();
            } else if (paper.preloader != null) {
                paper.preloader.showLoadInProgress();
            }
        }

        if (paper.pendingReload) {
            paper.pendingReload = false;
            // The deferred page is rebound and covered by its screenshot first. The current page
            // is then laid out and updated, and only after that is its screenshot removed.
            paper.pages[paper.pendingIndex].bindPage(paper.pendingPosition);
            paper.pages[paper.pendingIndex].showScreenshot();

            if (paper.preloader != null) {
                paper.preloader.onPageShown(paper.currentPosition);
            }

            paper.layoutPage(paper.currentPageIndex);
            paper.updatePage(paper.currentPageIndex, true);

            paper.pages[paper.currentPageIndex].hideScreenshot();
        }

        if (paper.pendingScroll) {
            paper.pendingScroll = false;
        }

        paper.pages[paper.currentPageIndex].setNavigationTitles(
                paper.pages[paper.previousIndex(paper.currentPageIndex)].title,
                paper.pages[paper.nextIndex(paper.currentPageIndex)].title
        );
    }

}
