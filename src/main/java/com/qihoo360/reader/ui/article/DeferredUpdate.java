package com.qihoo360.reader.ui.article;

/**
 * Posts a channel load for later, applying flag to autoRefresh just before loading.
 */
class DeferredUpdate implements Runnable {
    final ArticleReadFragment  article;
    final boolean flag;
    
    DeferredUpdate(ArticleReadFragment article, boolean flag) {
        this.article = article;
        this.flag = flag;
    }
    
    @Override
    public void run() {
        article.autoRefresh = flag;
        article.loadChannelData();
    }
}
