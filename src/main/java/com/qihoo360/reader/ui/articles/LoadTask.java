/*
 * Starts loading one article's content. run tags the loading view with the article, then calls
 * article.sync with the activity's content resolver and a listener built by
 * adapter.createLoadListener from the same saved arguments. Which callback type comes back, and
 * what it does on completion, is up to createLoadListener.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;
import android.widget.ListView;

import com.qihoo360.reader.db.Article;

class LoadTask implements Runnable {
    final ArticleAdapter adapter;
    final View loadingView;
    final Article article;
    final ListView listView;
    final View container;
    final ArticleListAdapter listAdapter;
    final int position;
    final boolean refreshFlag;
    final boolean reloadFlag;

    LoadTask(ArticleAdapter adapter, View loadingView, Article article,
             ListView listView, View container, ArticleListAdapter listAdapter,
             int position, boolean refreshFlag, boolean reloadFlag) {
        this.adapter = adapter;
        this.loadingView = loadingView;
        this.article = article;
        this.listView = listView;
        this.container = container;
        this.listAdapter = listAdapter;
        this.position = position;
        this.refreshFlag = refreshFlag;
        this.reloadFlag = reloadFlag;
    }

    @Override
    public void run() {
        // The tag is set before sync starts, so it is already in place whenever the listener
        // fires.
        loadingView.setTag(article);
        article.sync(adapter.activity.getContentResolver(), adapter.createLoadListener(article, loadingView,
                listView, container, listAdapter,
                position, refreshFlag, reloadFlag));
    }
}
