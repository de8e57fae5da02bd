/*
 * When an animation ends, turns auto sliding back on for the title view. Start and repeat events
 * are ignored.
 */
package com.qihoo360.reader.ui.view;

import android.view.animation.Animation;

class RefreshIndicatorListener implements Animation.AnimationListener {
	final ChannelTitleView view;

	RefreshIndicatorListener(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setAutoSliding(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
