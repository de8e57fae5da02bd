/*
 * Finishes a list-mode article load. Its success path matches the detail callback and adds an
 * optional adapter refresh and a handler message. It does not touch adapter.loaded or pending
 * tasks. On failure it shows a retry view only for error type 1. It clears the container tag in
 * every case.
 */
package com.qihoo360.reader.ui.articles;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.store.LoadListener;
import com.qihoo360.reader.util.LogUtils;

class ListLoadCallback implements LoadListener {
    final ArticleAdapter adapter;
    final View loadingView;
    final Article article;
    final View container;
    final ListView listView;
    final ArticleListAdapter listAdapter;
    final int position;
    final boolean refreshFlag;
    final boolean reloadFlag;

    ListLoadCallback(ArticleAdapter adapter, View loadingView, Article article,
                     View container, ListView listView, ArticleListAdapter listAdapter,
                     int position, boolean refreshFlag, boolean reloadFlag) {
        this.adapter = adapter;
        this.loadingView = loadingView;
        this.article = article;
        this.container = container;
        this.listView = listView;
        this.listAdapter = listAdapter;
        this.position = position;
        this.refreshFlag = refreshFlag;
        this.reloadFlag = reloadFlag;
    }

    @Override
    public void onDone() {
        // Re-queries the channel and swaps in the new cursor only when a channel is set.
        if (adapter.channel != null) {
            Cursor c = adapter.channel.queryAll(adapter.activity.getContentResolver());
            adapter.changeCursor(c);
        }
        loadingView.setVisibility(View.GONE);
        adapter.bindListHeader(listView, article, true);

        View headerContainer = listView.findViewById(R.id.rd_article_list_header_container);
        // The link comes with the body, so the footer takes it now.
        listView.findViewById(R.id.rd_article_detail_link).setTag(article.link);
        // The footer appears, and the list redraws, only when updateArticle returns true for this
        // article and the header container's tag.
        if (listAdapter.updateArticle(article, headerContainer.getTag())) {
            listView.findViewById(R.id.rd_article_detail_list_footer).setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
        }

        if (refreshFlag) {
            // The adapter refresh runs only when the caller asked for it through refreshFlag.
            adapter.refresh();
        }

        if (adapter.handler != null && reloadFlag) {
            // Message 266305 is sent only when both a handler exists and reloadFlag is true.
            adapter.handler.sendEmptyMessage(266305);
        }

        if (adapter.articleListener != null) {
            adapter.articleListener.onArticle(position, article);
        }

        container.setTag(null);
        LogUtils.logDebug("ArticleDetailAdapter", "Title: " + article.title + " | => Loading Success...");
    }

    @Override
    public void onFailed(int errorType) {
        // error type 1 shows the failure view with a manual refresh button
        if (errorType == 1) {
            loadingView.findViewById(R.id.rd_article_detail_progressBar).setVisibility(View.GONE);
            loadingView.findViewById(R.id.rd_article_detail_load_failure_view).setVisibility(View.VISIBLE);
            loadingView.findViewById(R.id.rd_article_detail_load_refresh).setOnClickListener(new ListRefreshClickListener(ListLoadCallback.this));
            // The failure is logged only for error type 1. Other error types leave the loading
            // view as it is.
            LogUtils.logDebug("ArticleDetailAdapter", "Title: " + article.title + " | => Loading Failure...");
        }
        // The container tag is cleared for every error type, so the container no longer shows a
        // load in progress.
        container.setTag(null);
    }
}
