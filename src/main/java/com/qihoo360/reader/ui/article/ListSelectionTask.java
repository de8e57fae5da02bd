/*
 * Posted by restorePosition when the returned article lies on another page; the page number goes
 * straight to setSelection.
 */
package com.qihoo360.reader.ui.article;

class ListSelectionTask implements Runnable {

    final ArticleReadFragment fragment;

    final int listPage;

    ListSelectionTask(ArticleReadFragment fragment, int listPage) {
        this.fragment = fragment;
        this.listPage = listPage;
    }

    @Override
    public void run() {
        fragment.listView.setSelection(listPage);
    }
}
