/*
 * Shows loading overlays on pages 1 and 2 with the current article's title and summary. It then
 * gives page 0 navigation titles, taken from page 2 as previous and page 1 as next.
 */
package com.qihoo360.reader.ui.articles;

class RefreshPagesRunnable implements Runnable {
    final ArticleViewPaper paper;

    RefreshPagesRunnable(ArticleViewPaper paper) {
        this.paper = paper;
    }

    @Override
    public void run() {
        paper.pages[1].showLoading(paper.titleAt(paper.currentPosition));
        paper.pages[2].showLoading(paper.summaryAt(paper.currentPosition));
        paper.pages[0].setNavigationTitles(paper.pages[2].title, paper.pages[1].title);
    }
}
