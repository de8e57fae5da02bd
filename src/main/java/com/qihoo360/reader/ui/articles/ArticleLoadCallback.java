/*
 * Finishes a detail-mode article load. On success it reloads the channel cursor, hides the loading
 * view, rebinds the list header, stores the link on the footer, updates the list adapter, notifies
 * the article listener and posts any queued tasks to the container. On failure it may show a retry
 * view and still posts queued tasks. Both paths set adapter.loaded, empty and null
 * adapter.pendingTasks, and clear the container's tag. The adapter's cursor, loaded flag and
 * pending-task list are therefore shared with the adapter and changed here.
 */
package com.qihoo360.reader.ui.articles;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.store.LoadListener;
import com.qihoo360.reader.util.LogUtils;

class ArticleLoadCallback implements LoadListener {

    final ArticleAdapter adapter;
    final View loadingView;
    final Article article;
    final View container;
    final ListView listView;
    final ArticleListAdapter listAdapter;
    final int position;
    final boolean refreshFlag;

    ArticleLoadCallback(ArticleAdapter adapter, View loadingView, Article article,
                        View container, ListView listView, ArticleListAdapter listAdapter,
                        int position, boolean refreshFlag) {
        this.adapter = adapter;
        this.loadingView = loadingView;
        this.article = article;
        this.container = container;
        this.listView = listView;
        this.listAdapter = listAdapter;
        this.position = position;
        this.refreshFlag = refreshFlag;
    }

    @Override
    public void onDone() {
        // Set first on both success and failure, so the adapter treats the load as finished
        // whatever the outcome.
        adapter.loaded = true;
        if (adapter.channel != null) {
            // Re-queries the whole channel and hands the new cursor to the adapter. This is
            // skipped when no channel is set.
            Cursor c = adapter.channel.queryAll(adapter.activity.getContentResolver());
            adapter.changeCursor(c);
        }
        loadingView.setVisibility(View.GONE);
        adapter.bindListHeader(listView, article, true);

        View headerContainer = listView.findViewById(R.id.rd_article_list_header_container);
        // The link comes with the body, so the footer takes it now.
        listView.findViewById(R.id.rd_article_detail_link).setTag(article.link);
        // The footer is shown and the list redrawn only when updateArticle reports a change. The
        // header container's tag is passed through to it.
        if (listAdapter.updateArticle(article, headerContainer.getTag())) {
            listView.findViewById(R.id.rd_article_detail_list_footer).setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
        }

        if (adapter.articleListener != null) {
            adapter.articleListener.onArticle(position, article);
        }

        if (adapter.pendingTasks != null) {
            for (Runnable r : adapter.pendingTasks) {
                // Tasks are posted rather than run inline, so each runs on a later turn of the
                // container's message queue, after this callback returns.
                container.post(r);
            }
            adapter.pendingTasks.clear();
            // Nulling the list after clearing it stops a later callback from posting the same
            // tasks again.
            adapter.pendingTasks = null;
        }

        // Clearing the container tag marks the container as no longer waiting on this load.
        container.setTag(null);
        LogUtils.logDebug("ArticleDetailAdapter", "Title: " + article.title + " | => Loading Success...");
    }

    @Override
    public void onFailed(int errorType) {
        adapter.loaded = true;
        // error type 1 shows the failure view with a manual refresh button
        if (errorType == 1) {
            loadingView.findViewById(R.id.rd_article_detail_progressBar).setVisibility(View.GONE);
            loadingView.findViewById(R.id.rd_article_detail_load_failure_view).setVisibility(View.VISIBLE);
            // The retry listener keeps this callback, so a retry reuses the same article, views
            // and position.
            loadingView.findViewById(R.id.rd_article_detail_load_refresh).setOnClickListener(new RefreshClickListener(ArticleLoadCallback.this));
        }
        if (adapter.pendingTasks != null) {
            for (Runnable r : adapter.pendingTasks) {
                // With three queued tasks and error type 2, only the first is posted. The other
                // two are dropped by the clear below and are not kept for later. For other error
                // types all three are posted.
                container.post(r);
                // error type 2 runs only the first pending task
                if (errorType == 2) {
                    break;
                }
            }
            adapter.pendingTasks.clear();
            adapter.pendingTasks = null;
        }
        container.setTag(null);
        LogUtils.logDebug("ArticleDetailAdapter", "Title: " + article.title + " | => Loading Failure...");
    }
}
