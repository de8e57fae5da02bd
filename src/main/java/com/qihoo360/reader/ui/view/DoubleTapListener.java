/*
 * Forwards each double tap to the image view's zoom handling and returns true to mark it handled.
 */
package com.qihoo360.reader.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 双击监听
 *
 */
class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

	final ImageViewEx view;

	DoubleTapListener(ImageViewEx view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		view.handleDoubleTapZoom(e);
		return true;
	}
}
