/*
 * Toggles the viewer's bottom bar on a confirmed single tap, so a double tap does not toggle it,
 * and returns true to mark the tap handled.
 */
package com.qihoo.weibo.activitys;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ViewerImageTapListener extends GestureDetector.SimpleOnGestureListener {
    final ViewerImageActivity activity;

    ViewerImageTapListener(ViewerImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        this.activity.toggleBottomBar();
        return true;
    }
}
