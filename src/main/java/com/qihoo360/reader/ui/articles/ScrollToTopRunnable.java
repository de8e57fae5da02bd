/*
 * Smoothly scrolls a page's view to its top. The view must be a ScrollView, which
 * ArticlePage.scrollToTop checks before posting this.
 */
package com.qihoo360.reader.ui.articles;

import android.widget.ScrollView;

class ScrollToTopRunnable implements Runnable {

    final ArticlePage page;

    ScrollToTopRunnable(ArticlePage page) {
        this.page = page;
    }

    @Override
    public void run() {
        ((ScrollView) page.pageView).smoothScrollTo(0, 0);
    }

}
