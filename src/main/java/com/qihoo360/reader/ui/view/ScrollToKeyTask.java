/*
 * Places the indicator bar under the tab for a key, with no visible motion. An empty key picks the
 * first tab on the first flipper page; any other key is mapped through viewsByKey to a view tag.
 */
package com.qihoo360.reader.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ScrollToKeyTask implements Runnable {
	final ChannelTitleView view;
	final String key;

	ScrollToKeyTask(ChannelTitleView view, String key) {
		this.view = view;
		this.key = key;
	}

	@Override
	public void run() {
		final View toAnimate;
		if (TextUtils.isEmpty(key)) {
			ViewGroup root = (ViewGroup) view.viewFlipper.getChildAt(0);
			toAnimate = root.getChildAt(0);
		} else {
			toAnimate = view.findViewWithTag(view.viewsByKey.get(key));
		}
		final int toWidth = toAnimate.getMeasuredWidth();
		view.selectedView = toAnimate;
		view.lastSelectedTag = view.selectedView.getTag();
		view.animationBar.setVisibility(View.VISIBLE);
		view.setAutoSliding(true);
		view.animationBar.getLayoutParams().width = toWidth;
		toAnimate.getLocationOnScreen(view.screenLocation);
		// Zero duration with fill-after moves the bar straight to the tab's screen x. The stored
		// lastSelectedTag lets ShowTabTask find this tab later.
		final TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, -toWidth, Animation.ABSOLUTE,
				view.screenLocation[0], Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setFillAfter(true);
		animation.setDuration(0);
		view.animationBar.startAnimation(animation);
		view.barWidth = toWidth;
	}
}
