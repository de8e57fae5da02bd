/*
 * Click handler for the title bar's next-page control: shows the next tab page with animation,
 * then adds one to a usage counter.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class NextPageClickListener implements View.OnClickListener {
	final ChannelTitleView view;

	NextPageClickListener(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.showNextPage(true);
		StatisticsManager.getInstance()
				.addCount(UXKeys.KEY_1002032, 1);
	}
}
