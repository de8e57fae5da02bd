/*
 * Binds one viewer instance, so hideBottomBar can be handed to anything that takes a Runnable.
 */
package com.qihoo.weibo.activitys;

/**
 * Hides the image viewer's bottom bar when run.
 */
class ViewerImageHideBarTask implements Runnable {
    final ViewerImageActivity activity;

    ViewerImageHideBarTask(ViewerImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.hideBottomBar();
    }
}
