/*
 * Resizes the indicator bar to a tab's measured width and slides it from its last screen x to the
 * selected view's x.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ResizeIndicatorTask implements Runnable {
	final ShowTabTask task;
	final View tab;

	ResizeIndicatorTask(ShowTabTask showTabTask, View animateTo) {
		this.task = showTabTask;
		this.tab = animateTo;
	}

	@Override
	public void run() {
		final int toWidth = tab.getMeasuredWidth();
		final ViewGroup.LayoutParams params = task.view.animationBar.getLayoutParams();
		params.width = toWidth;
		task.view.animationBar.setLayoutParams(params);
		// The old x must be read before getLocationOnScreen overwrites the shared screenLocation
		// array. The fill-after animation keeps the bar at its new spot.
		final int screenX = task.view.screenLocation[0];
		task.view.selectedView.getLocationOnScreen(task.view.screenLocation);
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, screenX, Animation.ABSOLUTE,
				task.view.screenLocation[0], Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setFillAfter(true);
		animation.setDuration(task.view.animationDuration);
		task.view.animationBar.startAnimation(animation);
		task.view.barWidth = toWidth;
	}
}
