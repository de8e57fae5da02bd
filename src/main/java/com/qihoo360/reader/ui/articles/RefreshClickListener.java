/*
 * Retry button for detail-mode loads. It logs the retry and calls adapter.loadArticle with the
 * failed callback's saved article, views, position and refresh flag, passing true as the last
 * argument.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;

import com.qihoo360.reader.util.LogUtils;

class RefreshClickListener implements View.OnClickListener {

    final ArticleLoadCallback parent;

    RefreshClickListener(ArticleLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        LogUtils.logDebug("ArticleDetailAdapter", "Manual Refresh | => Title: " + parent.article.title);

        // Argument order differs from the callback constructor: container comes before listView
        // and loadingView.
        parent.adapter.loadArticle(parent.article,
                parent.container,
                parent.listView,
                parent.loadingView,
                parent.listAdapter,
                parent.position,
                parent.refreshFlag,
                true);
    }
}
