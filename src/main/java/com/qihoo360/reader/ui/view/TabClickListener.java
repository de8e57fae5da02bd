/*
 * Moves the indicator bar to a clicked tab and records that tab as selected; the selection
 * listener is notified when the animation ends. Auto sliding is off during the move, and
 * TabAnimationListener turns it back on. Between clicks, screenLocation holds the last selected
 * tab's x, which serves as the start point for moves within the same page.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

class TabClickListener implements View.OnClickListener {
	final ChannelTitleView view;

	TabClickListener(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if (v == view.selectedView) {
			return;
		}
		view.setAutoSliding(false);
		view.animationBar.setVisibility(View.VISIBLE);
		boolean toRight = false;
		TranslateAnimation animation = null;
		// When the previous selection is on another flipper page, the bar enters from the left
		// edge if that page comes before the current one. Otherwise it enters from the screen's
		// right edge.
		if (!view.isItemInCurrentPage()) {
			int currentPageIndex = (Integer) view.viewFlipper.getCurrentView()
					.getTag();
			int selectedPageIndex = (Integer) ((View) (view.selectedView
					.getParent())).getTag();
			v.getLocationOnScreen(view.screenLocation);
			if (currentPageIndex > selectedPageIndex) {
				toRight = true;
				animation = new TranslateAnimation(Animation.ABSOLUTE,
						-view.animationBar.getMeasuredWidth(),
						Animation.ABSOLUTE, view.screenLocation[0],
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
			} else {
				animation = new TranslateAnimation(Animation.ABSOLUTE,
						view.getScreenWidth(), Animation.ABSOLUTE,
						view.screenLocation[0], Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			}
			animation.setDuration(view.animationDuration);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			view.animationBar.startAnimation(animation);
		} else {
			// On the same page, direction follows x: moving from 120 to 300 slides right.
			int index = view.screenLocation[0];
			v.getLocationOnScreen(view.screenLocation);
			if (view.screenLocation[0] > index) {
				toRight = true;
			}
			animation = new TranslateAnimation(Animation.ABSOLUTE, index,
					Animation.ABSOLUTE, view.screenLocation[0],
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(view.animationDuration);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			view.animationBar.startAnimation(animation);
		}
		animation.setAnimationListener(new TabAnimationListener(this, v,
				toRight));
		// Updated only after the page index above has been read from the old selection.
		view.selectedView = v;
		view.lastSelectedTag = view.selectedView.getTag();
	}
}
