/*
 * GallaryActivity keeps a single instance of this as hideMenuTask and posts it on its handler, so
 * removeCallbacks on that instance cancels a pending hide.
 */
package com.qihoo360.reader.ui;

/**
 * Runs activity.hideMenuBar on whichever thread executes it.
 */
class GallaryHideMenuTask implements Runnable {
    final GallaryActivity activity;

    GallaryHideMenuTask(GallaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideMenuBar();
    }
}
