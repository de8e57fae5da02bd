/*
 * Runs AppSetup.setup with the fragment's activity; scheduleAutoRefresh posts it 5000 ms after the
 * flag is set.
 */
package com.qihoo360.reader.ui.article;

import com.qihoo360.reader.AppSetup;

class OfflineScheduleTask implements Runnable {

    final ArticleReadFragment fragment;

    OfflineScheduleTask(ArticleReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppSetup.setup(fragment.activity);
    }
}
