/*
 * Brings the last selected tab into view. It finds the tab by tag, reads the tab's page index from
 * the parent's Integer tag, advances that many pages, and posts a resize of the bar 1.5 seconds
 * later.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;

import com.qihoo360.reader.R;

class ShowTabTask implements Runnable {
	final ChannelTitleView view;
	final boolean animate;

	ShowTabTask(ChannelTitleView view, boolean animate) {
		this.view = view;
		this.animate = animate;
	}

	@Override
	public void run() {
		final View tab = view.findViewWithTag(view.lastSelectedTag);
		view.selectedView = tab;
		final int tabPage = (Integer) ((View) (view.selectedView.getParent()))
				.getTag();
		int lastPage = view.viewFlipper.getChildCount() - 1;
		if (animate) {
			// Page 0 hides the previous control, the last page hides the next control, and middle
			// pages show both. For example, a tab on page 2 of pages 0 to 3 shows both and
			// advances twice.
			if (tabPage == 0) {
				view.findViewById(R.id.pre_page).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.next_page).setVisibility(View.VISIBLE);
			} else if (tabPage > 0 && tabPage < lastPage) {
				view.findViewById(R.id.next_page).setVisibility(View.VISIBLE);
				view.findViewById(R.id.pre_page).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.pre_page).setVisibility(View.VISIBLE);
				view.findViewById(R.id.next_page).setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < tabPage; i++) {
			view.showNextPage(true);
		}
		view.animationBar.setVisibility(View.VISIBLE);
		view.setAutoSliding(true);
		tab.postDelayed(new ResizeIndicatorTask(this, tab), 1500);
	}
}
