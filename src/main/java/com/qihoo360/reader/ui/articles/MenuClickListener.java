/*
 * Click handler whose only effect is asking the viewer activity to dismiss its one-time tips.
 */
package com.qihoo360.reader.ui.articles;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

    final ArticleViewerActivity activity;

    MenuClickListener(ArticleViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissOnceTips();
    }

}
