package com.qihoo360.reader.ui.offline;

import android.view.View;

/**
 * Stop button in the progress layout. It cancels the running download.
 */
class CancelClickListener implements View.OnClickListener {
    final OfflineDownloadFragment activity;

    CancelClickListener(OfflineDownloadFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelDownload();
    }
}
