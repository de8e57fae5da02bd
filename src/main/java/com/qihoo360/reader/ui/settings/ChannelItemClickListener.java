/*
 * Toggles one channel's offline selection when its grid cell is tapped, then refreshes the
 * fragment's select-all box, one-time tip and hint text.
 */
package com.qihoo360.reader.ui.settings;

import android.view.View;
import android.widget.AdapterView;

class ChannelItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ChannelsFragment fragment;

    ChannelItemClickListener(ChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tag must be the ChannelViewHolder for this cell. Its stored position is used instead.
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        // The adapter's selection changes first because updateSelectAllState() reads
        // isAllSelected() and must see the new state. The checkbox is set directly so the cell
        // shows the change at once.
        if (fragment.adapter.isSelected(holder.position)) {
            fragment.adapter.deselect(holder.position, holder.channelInfo);
            holder.checkBox.setChecked(false);
        } else {
            fragment.adapter.select(holder.position, holder.channelInfo);
            holder.checkBox.setChecked(true);
        }
        fragment.updateSelectAllState();
        fragment.showChangedTipOnce();
        fragment.updateHintText();
    }
}
