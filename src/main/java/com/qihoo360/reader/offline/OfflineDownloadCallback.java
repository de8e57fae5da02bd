/*
 * SyncListener that copies the results of an offline channel sync into fields of the owning
 * OfflineLoadTask and resets its counts when the sync finishes.
 */
package com.qihoo360.reader.offline;

import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.store.SyncListener;

class OfflineDownloadCallback implements SyncListener {

    final OfflineLoadTask owner;
    final ChannelStore store;
    final long offlineId;

    OfflineDownloadCallback(OfflineLoadTask owner, ChannelStore store, long offlineId) {
        this.owner = owner;
        this.store = store;
        this.offlineId = offlineId;
    }

    @Override
    public void onProgress(int downloadCount) {
    }

    @Override
    public void onItemsLoaded(long startId, long endId, int count, long[] itemIds, boolean moreCachable) {
        owner.itemCount = count;
        owner.startId = startId;
        owner.endId = endId;
        // The unread count is the store's count over the range from the loaded startId up to
        // offlineId, not the loaded count.
        owner.unreadCount = store.countRange(owner.context.getContentResolver(), startId, offlineId);
        owner.itemIds = itemIds;
        owner.complete = moreCachable;

        // When moreCachable is true (also recorded as owner.complete), the channel's index deletes
        // entries before the new endId; a missing index skips this step.
        if (moreCachable) {
            ArticleIndex index = store.getInfo(owner.context.getContentResolver());
            if (index != null) {
                index.deleteBefore(owner.context.getContentResolver(), owner.endId);
            }
        }
    }

    @Override
    public void onFinished(boolean success) {
        // Whatever success is, this clears item count, unread count and complete, while startId,
        // endId and itemIds keep their values.
        owner.itemCount = 0;
        owner.unreadCount = 0;
        owner.complete = false;
    }

}
