/*
 * Runnable that selects a channel by name: it looks up the channel's index in the switch view and
 * makes that index the current position.
 */
package com.qihoo360.reader.ui.view;

/**
 * 选中指定频道
 *
 */
class ChannelSelectTask implements Runnable {
	final ChannelSwitchView view;
	final String channel;

	ChannelSelectTask(ChannelSwitchView view, final String channel) {
		this.view = view;
		this.channel = channel;
	}

	public void run() {
		view.setCurrentPosition(view.indexOfChannel(channel));
	}
}
