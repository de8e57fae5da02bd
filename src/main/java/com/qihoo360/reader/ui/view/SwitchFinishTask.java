/*
 * Ends a channel slide in order: completes the switch, applies page offsets, stops the scroller,
 * then clears the animating flag.
 */
package com.qihoo360.reader.ui.view;

/**
 * 频道左右滑动完成后回调
 *
 */
class SwitchFinishTask implements Runnable {
	final ChannelSwitchView view;

	SwitchFinishTask(ChannelSwitchView view) {
		this.view = view;
	}

	public void run() {
		view.finishSwitch(false);
		view.applyOffsets();
		view.scroller.abortAnimation();
		view.animating = false;
	}
}
