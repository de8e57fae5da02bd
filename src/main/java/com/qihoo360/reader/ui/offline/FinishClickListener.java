/*
 * Finishes the offline activity on click. The fragment shares one instance between the idle pane's
 * finish button and the complete pane's ok button.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final OfflineDownloadFragment fragment;

    FinishClickListener(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.finish();
    }
}
