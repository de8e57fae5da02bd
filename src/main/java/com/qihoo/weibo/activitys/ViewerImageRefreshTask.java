package com.qihoo.weibo.activitys;

/**
 * Hides the image viewer's bottom bar when run.
 */
class ViewerImageRefreshTask implements Runnable {
    final ViewerImageActivity activity;

    ViewerImageRefreshTask(ViewerImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.hideBottomBar();
    }
}
