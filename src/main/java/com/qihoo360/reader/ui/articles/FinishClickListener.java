/*
 * Click handler that adds one to a statistics counter and then finishes the article viewer
 * activity.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class FinishClickListener implements View.OnClickListener {

    final ArticleViewerActivity activity;

    FinishClickListener(ArticleViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StatisticsManager.getInstance().addCount(UXKeys.KEY_3001021, 1);
        activity.finish();
    }

}
