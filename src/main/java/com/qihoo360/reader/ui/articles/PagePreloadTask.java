/*
 * Loads up to ten pages of data into owner's page cache on a background thread, starting at
 * startIndex and going forward or backward. It stops early if cancelled and clears owner.loadTask
 * on either completion or cancellation.
 */
package com.qihoo360.reader.ui.articles;

import android.os.AsyncTask;

class PagePreloadTask extends AsyncTask<Void, Void, Void> {
    final ArticleChannelVerticleListAdapter owner;
    final boolean forward;
    final int startIndex;

    PagePreloadTask(ArticleChannelVerticleListAdapter owner, boolean forward, int startIndex) {
        this.owner = owner;
        this.forward = forward;
        this.startIndex = startIndex;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Once the cache holds 200 or more entries it is emptied wholesale before loading more.
        if (owner.pageCache.size() >= 200) {
            owner.pageCache.clear();
        }

        if (forward) {
            int start = startIndex;
            int end = start + 10;
            // Forward loading is clamped to pageCount; for example, start 95 with pageCount 100
            // loads pages 95 to 99.
            end = (end < owner.pageCount) ? end : owner.pageCount;
            for (int j = start; j < end; j++) {
                if (isCancelled()) {
                    break;
                }
                owner.getPageData(j);
            }
        } else {
            int start = startIndex;
            int end = start - 10;
            // Backward loading stops at index 0; for example, start 4 loads pages 4, 3, 2, 1 and
            // 0.
            end = (end < -1) ? -1 : end;
            for (int j = start; j > end; j--) {
                if (isCancelled()) {
                    break;
                }
                owner.getPageData(j);
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        owner.loadTask = null;
    }

    @Override
    protected void onPostExecute(Void result) {
        owner.loadTask = null;
    }
}
