/*
 * Turns horizontal flings on the title bar into page changes. A fling to the right shows the
 * previous page and a fling to the left shows the next, and each is counted in usage statistics.
 */
package com.qihoo360.reader.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class PageFlingListener implements GestureDetector.OnGestureListener {
	final ChannelTitleView view;

	final int minDistance;
	final int minVelocity;

	PageFlingListener(ChannelTitleView view) {
		this.view = view;
		// A fling must travel more than 50 pixels and move at least 200 pixels per second.
		this.minDistance = 50;
		this.minVelocity = 200;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int deltaX = (int)(e2.getX() - e1.getX());
		// For example, moving from 100 to 180 gives deltaX 80; with velocityX 300 both tests pass
		// and the previous page is shown. Shorter or slower flings change nothing but are still
		// reported as consumed.
		if (Math.abs(deltaX) > minDistance && Math.abs(velocityX) >= minVelocity) {
			if (deltaX > 0 ) { //向右滑
				view.showPreviousPage(true);
			} else { //向左滑
				view.showNextPage(true);
			}
			StatisticsManager.getInstance()
					.addCount(UXKeys.KEY_1002031, 1);
			return true;
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
