/*
 * On a background thread, creates each page view from index 1 to templateCount−1 that is still
 * null in owner.pageViews; index 0 is not touched.
 */
package com.qihoo360.reader.ui.articles;

import android.os.AsyncTask;

class ImagePreloadTask extends AsyncTask<Void, Void, Void> {
    final ArticleChannelVerticleListAdapter owner;

    ImagePreloadTask(ArticleChannelVerticleListAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int j = 1; j < owner.templateCount; j++) {
            if (owner.pageViews[j] == null) {
                owner.pageViews[j] = owner.createPageView(j);
            }
        }
        return null;
    }
}
