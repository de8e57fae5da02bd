/*
 * Finishes the given offline activity on any click; OfflineActivity attaches it to its outer
 * container.
 */
package com.qihoo360.reader.ui.offline;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final OfflineActivity activity;

    CloseClickListener(OfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
