/*
 * Starts the download on click. It first records a statistics event, but only when the button
 * shows the retry label that showFailureState sets.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.R;

class StartClickListener implements View.OnClickListener {
    final OfflineDownloadFragment fragment;

    StartClickListener(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The idle and failure states share this button, so its label is what tells a retry apart
        // from a first start.
        if (fragment.getString(R.string.rd_retry_download).equals(fragment.startButton.getText().toString())) {
            StatisticsManager.getInstance().record(UXKeys.KEY_2001001, 1);
        }
        fragment.startDownload();
    }
}
