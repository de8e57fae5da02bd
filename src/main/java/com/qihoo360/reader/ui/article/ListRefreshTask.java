/*
 * Posted by restorePosition 500 ms after the viewer returns, unless the detail failed; refreshes
 * the list footer.
 */
package com.qihoo360.reader.ui.article;

class ListRefreshTask implements Runnable {

    final ArticleReadFragment fragment;

    ListRefreshTask(ArticleReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.listView.refreshFooter();
    }

}
