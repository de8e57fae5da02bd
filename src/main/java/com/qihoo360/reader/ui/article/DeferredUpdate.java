package com.qihoo360.reader.ui.article;

/**
 * Posts a channel load for later, applying autoRefresh to the fragment just before loading.
 */
class DeferredUpdate implements Runnable {
    final ArticleReadFragment  article;
    final boolean autoRefresh;
    
    DeferredUpdate(ArticleReadFragment article, boolean autoRefresh) {
        this.article = article;
        this.autoRefresh = autoRefresh;
    }
    
    @Override
    public void run() {
        article.autoRefresh = autoRefresh;
        article.loadChannelData();
    }
}
