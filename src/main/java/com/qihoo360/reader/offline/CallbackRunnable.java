/*
 * Runnable that, when run, shows a toast for the string resource id it was given.
 */
package com.qihoo360.reader.offline;

import com.qihoo360.reader.ui.UiUtils;

class CallbackRunnable implements Runnable {

    final int messageId;
    final BatchLoadTask task;

    CallbackRunnable(BatchLoadTask task, int messageId) {
        this.task = task;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        UiUtils.showToastRes(this.messageId);
    }
}
