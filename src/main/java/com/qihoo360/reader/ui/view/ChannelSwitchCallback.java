/*
 * Callbacks for a channel switch: its start, each scroll step's deltas, and the channel chosen
 * before and after it settles, with the direction.
 */
package com.qihoo360.reader.ui.view;

public interface ChannelSwitchCallback {
	void onSwitchBegin();

	void onChannelSelected(String channel, boolean forward);

	void onScrolled(int totalDx, int dx);

	void onChannelPreselected(String channel, boolean forward);
}
