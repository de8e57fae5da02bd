/*
 * Records a statistics event and then finishes the host activity when clicked. Unlike the stop
 * button, it never calls cancelDownload on the fragment.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class BackgroundClickListener implements View.OnClickListener {
    final OfflineDownloadFragment fragment;

    BackgroundClickListener(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().record(UXKeys.KEY_2001003, 1);
        fragment.activity.finish();
    }
}
