/*
 * Wraps a call to performScroll on the given list view so it can be run as a Runnable.
 */
package com.qihoo360.reader.ui.articles;

class ScrollRunnable implements Runnable {

    final ArticleListView view;

    ScrollRunnable(ArticleListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.performScroll();
    }
}
