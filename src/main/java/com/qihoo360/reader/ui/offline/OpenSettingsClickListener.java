/*
 * Records a statistics event, then pushes a ChannelsFragment through OfflineActivity.addFragment,
 * handing it the activity's offline controller. updateState reads its channel list from that same
 * controller.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.ui.settings.ChannelsFragment;

class OpenSettingsClickListener implements View.OnClickListener {
    final OfflineDownloadFragment fragment;

    OpenSettingsClickListener(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().record(UXKeys.KEY_20010065, 1);
        OfflineActivity.addFragment(fragment.getFragmentManager(), new ChannelsFragment(fragment.activity.getOfflineController()));
    }
}
