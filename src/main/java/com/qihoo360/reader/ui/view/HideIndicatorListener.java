/*
 * Animation listener that takes the title view's indicator bar out of layout (GONE) once the
 * animation ends. Start and repeat events are ignored.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;
import android.view.animation.Animation;

class HideIndicatorListener implements Animation.AnimationListener {
	final ChannelTitleView view;

	HideIndicatorListener(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.animationBar.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
