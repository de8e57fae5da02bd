/*
 * When an animation finishes, sets the title view's animation bar to GONE so it no longer takes
 * space. Start and repeat events do nothing.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;
import android.view.animation.Animation;

class HideTitleListener implements Animation.AnimationListener {
	final ChannelTitleView view;

	HideTitleListener(ChannelTitleView view) {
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
