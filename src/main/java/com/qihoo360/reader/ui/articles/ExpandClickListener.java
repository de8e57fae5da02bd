/*
 * Expand button handler. It sends true to the adapter's toggle listener and bumps the same counter
 * the collapse handler uses. Without a listener, nothing happens.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class ExpandClickListener implements View.OnClickListener {

    final ArticleAdapter adapter;

    ExpandClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.toggleListener != null) {
            adapter.toggleListener.onToggle(true);
            StatisticsManager.getInstance().addCount(UXKeys.KEY_3001018, 1);
        }
    }
}
