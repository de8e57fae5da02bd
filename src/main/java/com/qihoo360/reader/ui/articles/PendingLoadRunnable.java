package com.qihoo360.reader.ui.articles;

/**
 * Deferred gallery open on a tapped image. Arguments stay mutable, so the last setArguments before run wins.
 */
class PendingLoadRunnable implements Runnable {

    final ArticleAdapter adapter;

    /**
     * Defaults to position 0 and a null URL until setArguments is called.
     */
    private int position;
    private String url;

    PendingLoadRunnable(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public void setArguments(int position, String url) {
        this.position = position;
        this.url = url;
    }

    @Override
    public void run() {
        adapter.openGallery(position, url);
    }
}
