/*
 * Posted after a successful refresh, so the list jumps to its first row once the new cursor is
 * bound.
 */
package com.qihoo360.reader.ui.article;

class ListScrollTopTask implements Runnable {

    final ArticleRefreshCallback callback;

    ListScrollTopTask(ArticleRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.listView.setSelection(0);
    }

}
