/*
 * Runnable that, after an offline download ends, maps the task's final state to a status code.
 * When the channel is offline, it sends a refresh broadcast carrying that code and the owner's
 * completion flag and unread count.
 */
package com.qihoo360.reader.offline;

import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.ui.articles.ArticleHelper;

/**
 * 离线下载结束后通知结果的任务。
 */
class OfflineCompletionTask implements Runnable {

    final OfflineLoadTask owner;
    final TaskState status;
    final ChannelStore store;

    OfflineCompletionTask(OfflineLoadTask owner, TaskState status, ChannelStore store) {
        this.owner = owner;
        this.status = status;
        this.store = store;
    }

    @Override
    public void run() {
        int offlineStatus = 0;
        // USER_CANCEL sends 3, ERROR sends 1, and every other state sends 0.
        switch (status) {
        case USER_CANCEL:
            offlineStatus = 3;
            break;
        case ERROR:
            offlineStatus = 1;
        }
        if (ArticleHelper.isOffline(store))
            ArticleHelper.sendRefreshBroadcast(owner.context, store, offlineStatus, owner.complete, owner.unreadCount, true);
    }

}
