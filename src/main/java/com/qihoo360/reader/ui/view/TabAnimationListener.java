/*
 * Completes a tab-click animation started by TabClickListener. It turns auto sliding back on and
 * passes the clicked tab's ArticleIndex tag and the direction to the title view's selection
 * listener.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;
import android.view.animation.Animation;

import com.qihoo360.reader.db.ArticleIndex;

class TabAnimationListener implements Animation.AnimationListener {
	final TabClickListener outer;
	final boolean forward;
	final View tab;

	TabAnimationListener(TabClickListener listener, View v, boolean toRight) {
		this.outer = listener;
		this.tab = v;
		this.forward = toRight;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		outer.view.setAutoSliding(true);
		// With no listener set, the selection changes only visually.
		if (outer.view.itemSelectedListener != null) {
			outer.view.itemSelectedListener.onTabSelected(
					(ArticleIndex) tab.getTag(), forward);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
