/*
 * Retry button for list-mode loads. It logs the retry and calls adapter.loadArticle again with the
 * failed callback's saved arguments, passing true as the last argument.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;

import com.qihoo360.reader.util.LogUtils;

class ListRefreshClickListener implements View.OnClickListener {

    final ListLoadCallback parent;

    ListRefreshClickListener(ListLoadCallback parent) {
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
