/*
 * Loads the channels marked for offline download from OfflineManager's channel query, keeping an
 * ArticleCache list for them and the open query cursor. init fills both, and the getters hand them
 * out. close releases the cursor, which the owner must call when done.
 */
package com.qihoo360.reader.ui.offline;

import android.content.Context;
import android.database.Cursor;

import com.qihoo360.reader.db.channel.ArticleCache;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OfflineChannelLoader {

    private List offlineChannels;
    private Context context = null;
    private Cursor cursor;
    private int channelColumn;
    private int offlineColumn;
    
    public OfflineChannelLoader(Context context) {
        this.context = context;
    }
    
    private void loadOfflineChannels() {
        // The list object is reused across loads and emptied first, so anyone holding it sees the
        // new contents.
        if (offlineChannels == null) {
            offlineChannels = new ArrayList();
        }
        offlineChannels.clear();

        // The earlier cursor is closed before the query runs again, so repeated loads do not pile
        // up open cursors.
        if (cursor != null) {
            cursor.close();
        }
        cursor = OfflineManager.queryChannels(context.getContentResolver());
        if (cursor != null) {
            try {
                channelColumn = cursor.getColumnIndex("channel");
                offlineColumn = cursor.getColumnIndex("offline");
                while (cursor.moveToNext()) {
                    // Only rows whose offline column is 1 count, and a channel with no
                    // ArticleCache is skipped.
                    if (cursor.getInt(offlineColumn) == 1) {
                        String channelName = cursor.getString(channelColumn);
                        ArticleCache cache = ArticleCache.forChannel(channelName);
                        if (cache != null) {
                            offlineChannels.add(cache);
                        }
                    }
                }
            } catch (Exception e) {
                // An error stops the loop but keeps the channels read so far, and the cursor stays
                // open for getCursor.
                LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
            }
        }
    }
    
    public Cursor getCursor() {
        return cursor;
    }
    
    public List getOfflineChannels() {
        return offlineChannels;
    }
    
    public void init() {
        loadOfflineChannels();
    }
    
    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
