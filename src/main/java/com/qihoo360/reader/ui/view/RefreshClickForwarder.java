/*
 * Forwards a click to the refleshClickListener of the ChannelTitleView it holds, reading the field
 * at click time so a listener set later still gets clicks.
 */
package com.qihoo360.reader.ui.view;

import android.view.View;

class RefreshClickForwarder implements android.view.View.OnClickListener {
	final ChannelTitleView view;

	RefreshClickForwarder(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// Clicks go to refleshClickListener and are dropped while it is null.
		if (view.refleshClickListener != null) {
			view.refleshClickListener.onClick(v);
		}
	}
}
