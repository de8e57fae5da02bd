/*
 * At the end of a slide animation, re-enables auto sliding. If a tab listener is set, it reports
 * the tab's ArticleIndex tag with the direction given at construction.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;
import android.view.animation.Animation;

import com.qihoo360.reader.db.ArticleIndex;

class SlideAnimationListener implements Animation.AnimationListener {
	final ChannelTitleView view;
	final View tab;
	final boolean forward;

	SlideAnimationListener(ChannelTitleView view, View tab, boolean forward) {
		this.view = view;
		this.tab = tab;
		this.forward = forward;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setAutoSliding(true);
		// The tab's tag must be an ArticleIndex, or the cast throws.
		if (view.itemSelectedListener != null) {
			view.itemSelectedListener.onTabSelected((ArticleIndex) tab.getTag(),
					forward);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
