/*
 * Forwards a click to the menuClickListener of the ChannelTitleView it holds, reading the field at
 * click time so a listener set later still gets clicks.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;

class MenuClickForwarder implements android.view.View.OnClickListener {
	final ChannelTitleView view;

	MenuClickForwarder(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// Clicks go to menuClickListener and are dropped while it is null.
		if (view.menuClickListener != null) {
			view.menuClickListener.onClick(v);
		}
	}
}
