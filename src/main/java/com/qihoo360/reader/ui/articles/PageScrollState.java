/*
 * Holds the values for one settle animation of the pager. beginScroll records the page's current
 * container scroll as the start and the offset for its own slot as the target. It also stores the
 * distance between them, the neighbouring slot indices and a fixed 300 duration, then unlocks
 * pager scrolling.
 */
package com.qihoo360.reader.ui.articles;

class PageScrollState {
    int animationDuration;
    int leftIndex;
    int pageIndex;
    final ArticleViewPaper pager;
    int rightIndex;
    int scrollDistance;
    int startScroll;
    int targetScroll;

    public PageScrollState(ArticleViewPaper pager) {
        this.pager = pager;
        animationDuration = 0;
        pageIndex = 0;
        startScroll = 0;
        targetScroll = 0;
        scrollDistance = 0;
    }

    /**
     * Example: a start of 120 and a target of 0 give a scrollDistance of -120.
     */
    public void beginScroll(int newPageIndex) {
        if (pageIndex != newPageIndex) {
            pageIndex = newPageIndex;
        }
        startScroll = pager.pages[pageIndex].getScrollOffset();
        targetScroll = pager.scrollOffsetOf(pageIndex, pageIndex);
        scrollDistance = this.targetScroll - this.startScroll;
        leftIndex = pager.previousIndex(pageIndex);
        rightIndex = pager.nextIndex(pageIndex);
        animationDuration = 300;
        pager.scrollLocked = false;
    }
}
