/*
 * Backs the offline channel grid with checkbox cells over ChannelDao.getAllChannels. The selection
 * lives in two parallel collections: selectedKeys holds channel keys for the checked test, and
 * channels holds the matching ChannelStore objects handed to OfflineUpdateTask. load rebuilds
 * channels from scratch in list order and trims selectedKeys to listed channels, so select-all,
 * deselect-all and refresh all pass through it. select and deselect keep both collections in step
 * one cell at a time.
 */
package com.qihoo360.reader.ui.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ChannelDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offline channel grid. Cells follow ChannelDao.getAllChannels, the order OfflineUpdateTask
 * walks; the choice is kept here and saved through OfflineUpdateTask on release().
 */
class ChannelGridAdapter extends BaseAdapter {
    final Activity activity;
    /**
     * The ChannelStores of the selected cells.
     */
    final List channels = new ArrayList();
    private List<ArticleIndex> items = new ArrayList<ArticleIndex>();
    /**
     * Keys of the selected channels.
     */
    private final Set<String> selectedKeys = new HashSet<String>();

    /**
     * cursor holds the "channel" and "offline" columns of the subscriptions; the channels marked
     * offline start selected.
     */
    ChannelGridAdapter(ChannelsFragment fragment, Cursor cursor) {
        activity = fragment.activity;
        if (cursor != null) {
            int channelColumn = cursor.getColumnIndex("channel");
            int offlineColumn = cursor.getColumnIndex("offline");
            // Rewinding to before the first row makes the walk cover every row, whatever position
            // the cursor was left at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Only rows whose offline column is exactly 1 start selected.
                if (cursor.getInt(offlineColumn) == 1) {
                    selectedKeys.add(cursor.getString(channelColumn));
                }
            }
        }
        load(activity.getContentResolver());
    }

    /**
     * Reads the channel list again, keeping the choice of the channels still listed.
     */
    private void load(ContentResolver resolver) {
        items = ChannelDao.getAllChannels(resolver);
        // keys collects the selected channels still listed; retainAll then drops keys of channels
        // that are no longer listed.
        Set<String> keys = new HashSet<String>();
        // channels is rebuilt from scratch, so it follows list order and holds one store per
        // selected listed channel.
        channels.clear();
        for (ArticleIndex item : items) {
            if (selectedKeys.contains(item.channel)) {
                keys.add(item.channel);
                channels.add(ChannelStore.getStore(item.channel));
            }
        }
        selectedKeys.retainAll(keys);
        notifyDataSetChanged();
    }

    void refresh() {
        load(activity.getContentResolver());
    }

    /**
     * Saves the choice in the background.
     */
    void release() {
        new OfflineUpdateTask(this).execute();
    }

    boolean isAllSelected() {
        // An empty list never counts as all selected.
        return !items.isEmpty() && selectedKeys.size() == items.size();
    }

    boolean isSelected(int position) {
        // Out-of-range positions read as unselected rather than throwing.
        return position < items.size() && selectedKeys.contains(items.get(position).channel);
    }

    void select(int position, ChannelStore store) {
        // channels changes only when the key set did, so a repeated select adds no duplicate
        // store.
        if (selectedKeys.add(items.get(position).channel)) {
            channels.add(store);
        }
    }

    void deselect(int position, ChannelStore store) {
        if (selectedKeys.remove(items.get(position).channel)) {
            channels.remove(store);
        }
    }

    void selectAll(ContentResolver resolver) {
        // Keys are added from a fresh read, then load reads the list again to rebuild channels.
        for (ArticleIndex item : ChannelDao.getAllChannels(resolver)) {
            selectedKeys.add(item.channel);
        }
        load(resolver);
    }

    void deselectAll(ContentResolver resolver) {
        selectedKeys.clear();
        load(resolver);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ChannelViewHolder holder;
        // A recycled cell reuses its holder, and every holder field is reassigned below because it
        // may have shown another channel.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.rd_offline_channel_item, parent, false);
            holder = new ChannelViewHolder(this);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ChannelViewHolder) view.getTag();
        }
        ArticleIndex item = items.get(position);
        holder.position = position;
        holder.channelItem = item;
        holder.channelInfo = ChannelStore.getStore(item.channel);
        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(activity.getResources().getColor(AppSettings.isNightMode()
                ? R.color.rd_article_cell_title_unread_night : R.color.rd_black));
        // The checkbox state comes from the selection, not from the recycled view.
        holder.checkBox.setChecked(isSelected(position));
        return view;
    }
}
