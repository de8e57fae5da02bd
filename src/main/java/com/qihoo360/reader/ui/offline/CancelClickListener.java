/*
 * Forwards a click on the stop button to the fragment's cancelDownload. No views are changed here.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final OfflineDownloadFragment fragment;

    CancelClickListener(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelDownload();
    }
}
