package com.qihoo360.reader.ui;

/**
 * Runs activity.refresh on whichever thread executes it.
 */
class GallaryRefreshTask implements Runnable {
    final GallaryActivity activity;

    GallaryRefreshTask(GallaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh();
    }
}
