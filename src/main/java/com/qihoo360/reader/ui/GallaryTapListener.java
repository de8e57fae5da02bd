/*
 * Passes confirmed single taps to the gallery activity's handleSingleTap and consumes them.
 */
package com.qihoo360.reader.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GallaryTapListener extends GestureDetector.SimpleOnGestureListener {
    final GallaryActivity activity;
    GallaryTapListener(GallaryActivity activity) {
        this.activity = activity;
    }

    /**
     * Fires only after the detector has ruled out a double tap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.handleSingleTap();
        return true;
    }
}
