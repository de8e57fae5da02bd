/*
 * Receives the results of a full channel refresh started by ArticleReadFragment and updates the
 * fragment by writing its package fields directly. When items load, it swaps in a new cursor,
 * shows a count tip and rebinds the list. The other two callbacks show the empty view for a
 * channel with no cached rows, and otherwise show a tip and set the list's refresh state.
 * onItemsLoaded and onFinished both end by calling scheduleAutoRefresh.
 */
package com.qihoo360.reader.ui.article;

import android.database.Cursor;
import android.view.View;

import com.qihoo360.reader.R;
import com.qihoo360.reader.store.SyncListener;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.ui.offline.ScheduleOfflineTipActivity;
import com.qihoo360.reader.util.LogUtils;

class ArticleRefreshCallback implements SyncListener {

    final ArticleReadFragment fragment;

    ArticleRefreshCallback(ArticleReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemsLoaded(long first, long total, int count, long[] extIds,
            boolean reloaded) {
        fragment.showLoading(false);
        fragment.setEmptyState(0, false);

        Cursor oldCursor = fragment.cursor;
        fragment.reloadCursor();
        if (fragment.cursor != null) {
            if (fragment.adapter != null) {
                fragment.adapter.setPaused(false);
            }
            if (reloaded) {
                fragment.listView.onReload();
            }
            fragment.listView.onRefreshed(0, count, true);
            fragment.markRefreshTime(-1);
            // count is the size of the page fetched; the tip names the rows it added to the list.
            int added = oldCursor == null ? count : fragment.cursor.getCount() - oldCursor.getCount();
            // Example: 20 rows before and 32 after gives 12; with no old cursor the fetched count
            // is used.
            String tip = "更新了 " + added + " 篇文章";
            // The tip is skipped when the list had no cached rows before this refresh.
            if (!fragment.noCache) {
                fragment.showTips(tip);
            }
            if (fragment.listView.getVisibility() != View.VISIBLE) {
                fragment.listView.setVisibility(View.VISIBLE);
            }
            fragment.noCache = false;
            // Rebinding with init clears the adapter cache; the scroll to the top is posted so it
            // runs after the new rows are bound.
            fragment.bindCursor(fragment.cursor, true);
            fragment.adapter.preloadImages(fragment.listView);
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.listView.post(new ListScrollTopTask(this));
        } else {
            // A null cursor gives a toast and releases the fragment's resources.
            UiUtils.showToastRes(R.string.rd_article_update_failure);
            fragment.saveAndRelease();
        }
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }
        LogUtils.logDebug("refresh", "---------- onCompletion ----------");
        fragment.scheduleAutoRefresh();
    }

    @Override
    public void onProgress(int total) {
        fragment.showLoading(false);
        if (fragment.noCache) {
            fragment.setEmptyState(1, true);
            fragment.noCache = true;
        } else {
            fragment.markRefreshTime(-1);
            // The network tip shows when the static pending flag is set or the last refresh was
            // user-started; afterwards the flag stays set only while automatic refresh is
            // disallowed.
            if (ArticleReadFragment.networkTipPending || !fragment.networkTipShown) {
                String tip = fragment.getString(R.string.rd_article_network_expception);
                fragment.showTips(tip);
                ScheduleOfflineTipActivity.launchIfNeeded(fragment.getActivity());
                fragment.networkTipShown = false;
            }
            ArticleReadFragment.networkTipPending = !ArticleReadFragment.autoRefreshAllowed;
            fragment.listView.setRefreshState(1, -1);
        }
        LogUtils.logDebug("refresh", "---------- onFailure ----------");
    }

    @Override
    public void onFinished(boolean result) {
        fragment.showLoading(false);
        if (fragment.noCache) {
            // State -1 hides the refresh container inside the empty view.
            fragment.setEmptyState(-1, true);
            fragment.noCache = true;
        } else {
            fragment.markRefreshTime(-1);
            fragment.showTips(fragment.getString(R.string.rd_article_no_update));
            fragment.listView.setRefreshState(-1, 0);
        }
        LogUtils.logDebug("refresh", "---------- onNoExist ----------");
        fragment.scheduleAutoRefresh();
    }
}
