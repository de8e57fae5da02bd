package com.qihoo360.reader.ui.offline;

import android.view.View;

/**
 * Shared by the finish and ok buttons. It closes the activity.
 */
class FinishClickListener implements View.OnClickListener {
    final OfflineDownloadFragment activity;

    FinishClickListener(OfflineDownloadFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.activity.finish();
    }
}
