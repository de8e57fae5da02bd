/*
 * Click handler for the previous-page control: shows the previous tab page with animation and adds
 * one to the same usage counter as the next-page control.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

class PrevPageClickListener implements View.OnClickListener {
	final ChannelTitleView view;

	PrevPageClickListener(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.showPreviousPage(true);
		StatisticsManager.getInstance()
				.addCount(UXKeys.KEY_1002032, 1);
	}
}
