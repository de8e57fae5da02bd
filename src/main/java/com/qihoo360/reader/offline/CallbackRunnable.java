package com.qihoo360.reader.offline;

import com.qihoo360.reader.ui.UiUtils;

class CallbackRunnable implements Runnable {

    final int position;
    final BatchLoadTask task;

    CallbackRunnable(BatchLoadTask task, int position) {
        this.task = task;
        this.position = position;
    }

    @Override
    public void run() {
        // The position is used as the string resource id of the toast shown.
        UiUtils.showToastRes(this.position);
    }
}
