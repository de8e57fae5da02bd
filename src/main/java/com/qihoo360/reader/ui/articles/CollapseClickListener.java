/*
 * Collapse button handler. It sends false to the adapter's toggle listener and adds one to a usage
 * counter. With no listener set, nothing happens and nothing is counted.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class CollapseClickListener implements View.OnClickListener {

    final ArticleAdapter adapter;

    CollapseClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.toggleListener != null) {
            adapter.toggleListener.onToggle(false);
            StatisticsManager.getInstance().addCount(UXKeys.KEY_3001018, 1);
        }
    }
}
