package com.qihoo360.reader.ui.article;

import android.view.View;
import android.view.View.OnClickListener;

import com.qihoo360.reader.util.LogUtils;

/**
 * Shows the loading indicator, then refreshes the whole channel. Results arrive through the
 * fragment's refresh callback.
 */
class RefreshClickListener implements OnClickListener {
    final ArticleReadFragment article;
    
    RefreshClickListener(ArticleReadFragment article) {
        this.article = article;
    }
    
    @Override
    public void onClick(View v) {
        article.showLoading(true);
        
        LogUtils.logDebug("refresh", "---------- click refresh ----------");
        article.channel.refreshAll(article.contentResolver(), article.refreshCallback, true);
        
    }
}
