/*
 * Selects every channel unless all are already selected, in which case it clears them all, then
 * updates the tip and hint.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;

class SelectAllClickListener implements android.view.View.OnClickListener {
    final ChannelsFragment fragment;

    SelectAllClickListener(ChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // updateSelectAllState() is not needed here, since a CheckBox toggles its own checked
        // state before its click listener runs.
        if (!fragment.adapter.isAllSelected()) {
            fragment.adapter.selectAll(fragment.activity.getContentResolver());
        } else {
            fragment.adapter.deselectAll(fragment.activity.getContentResolver());
        }
        fragment.showChangedTipOnce();
        fragment.updateHintText();
    }
}
