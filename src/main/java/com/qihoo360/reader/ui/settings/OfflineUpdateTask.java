/*
 * Writes the grid's selection back to the subscription table. doInBackground compares each stored
 * channel's offline flag with the adapter's selection and issues at most two updates, one setting
 * offline to 1 and one setting it to 0. onPostExecute then, only when the host is an
 * OfflineActivity, re-initialises its offline loader and tells its home fragment that the offline
 * channels changed.
 */
package com.qihoo360.reader.ui.settings;

import android.content.ContentValues;

import com.qihoo360.reader.data.SubscriptionColumns;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.channel.ChannelDao;
import com.qihoo360.reader.ui.offline.OfflineActivity;
import com.qihoo360.reader.ui.offline.OfflineHomeFragment;
import com.qihoo360.reader.util.AsyncTaskBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OfflineUpdateTask extends AsyncTaskBase<Void, Void, Void> {
    final ChannelGridAdapter adapter;

    OfflineUpdateTask(ChannelGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Callers pass only non-empty lists; ids 3 and 7 give "_id in (3,7)", with the last comma
     * removed after the loop. Each element must be an Integer or the cast throws.
     */
    private String buildIdWhereClause(List ids) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("_id in (");

        for (Iterator iterator = ids.iterator(); iterator.hasNext(); ) {
            int id = (Integer) iterator.next();
            sBuilder.append(id).append(',');
        }

        // drop the trailing comma
        sBuilder.deleteCharAt(sBuilder.length() - 1);
        sBuilder.append(')');

        return sBuilder.toString();
    }

    protected Void applyOfflineChanges(Void... params) {
        List<ArticleIndex> channels = ChannelDao.getAllChannels(adapter.activity.getContentResolver());
        List offlineIds = new ArrayList();
        List nonOfflineIds = new ArrayList();

        // Relies on adapter position i naming the same channel as index i of getAllChannels(). A
        // channel whose flag already matches its selection lands in neither list.
        for (int i = 0; i < channels.size(); i++) {
            ArticleIndex item = channels.get(i);
            boolean isChecked = adapter.isSelected(i);
            if (!item.offline && isChecked) {
                offlineIds.add(Integer.valueOf(item.id));
            } else if (item.offline && !isChecked) {
                nonOfflineIds.add(Integer.valueOf(item.id));
            }
        }

        ContentValues values = new ContentValues();
        if (!offlineIds.isEmpty()) {
            values.put("offline", Integer.valueOf(1));
            adapter.activity.getContentResolver().update(SubscriptionColumns.contentUri, values, buildIdWhereClause(offlineIds), null);
        }

        if (!nonOfflineIds.isEmpty()) {
            // The same ContentValues is reused, and this put replaces the value 1 set for the
            // first update.
            values.put("offline", Integer.valueOf(0));
            adapter.activity.getContentResolver().update(SubscriptionColumns.contentUri, values, buildIdWhereClause(nonOfflineIds), null);
        }

        return null;
    }

    protected void onUpdateFinished(Void result) {
        super.onPostExecute(result);

        // Other host activities get no follow-up; the home fragment is found by the home tag, and
        // the notice is skipped when none is attached.
        if (adapter.activity instanceof OfflineActivity) {
            OfflineActivity offlineActivity = (OfflineActivity) adapter.activity;
            offlineActivity.getOfflineController().init();
            OfflineHomeFragment homeFragment = (OfflineHomeFragment) offlineActivity.getSupportFragmentManager()
                    .findFragmentByTag("tag_fragment_home");
            if (homeFragment != null) {
                homeFragment.onOfflineChannelsChanged();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return applyOfflineChanges(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onUpdateFinished(result);
    }
}
