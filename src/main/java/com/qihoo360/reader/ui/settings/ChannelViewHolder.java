/*
 * Per-cell holder for the channel grid, kept as the view's tag; ChannelItemClickListener reads its
 * position, channelInfo and checkBox to toggle the selection.
 */
package com.qihoo360.reader.ui.settings;

import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.ChannelStore;

class ChannelViewHolder {
    CheckBox checkBox;
    ArticleIndex channelItem;
    ChannelStore channelInfo;
    int position;
    TextView titleView;
    final ChannelGridAdapter owner;

    ChannelViewHolder(ChannelGridAdapter adapter) {
        owner = adapter;
    }
}
