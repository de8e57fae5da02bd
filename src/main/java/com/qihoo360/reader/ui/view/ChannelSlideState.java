/*
 * Records the start, end and length of one channel page slide, plus the neighbouring indexes, so
 * the switch view can animate toward a target page.
 */
package com.qihoo360.reader.ui.view;

/**
 * 频道左右滑动的过渡状态
 * 
 */
class ChannelSlideState {
	int index;
	int duration;
	int startScroll;
	int endScroll;
	int previousIndex;
	int nextIndex;
	int delta;
	final ChannelSwitchView view;

	public ChannelSlideState(final ChannelSwitchView view) {
		this.view = view;
		this.duration = 0;
		this.index = 0;
		this.startScroll = 0;
		this.endScroll = 0;
		this.delta = 0;
	}

	public void prepare(int targetIndex) {
		if (this.index != targetIndex) {
			this.index = targetIndex;
		}
		// Reads the target page's current scroll, so that page must already exist. Duration scales
		// with distance; for example, a delta of -200 with factor 1.5 gives 300.
		this.startScroll = view.pages[index].getCurrentScrollX();
		this.endScroll = view.getPageOffset(index, index);
		this.delta = endScroll - startScroll;
		this.previousIndex = view.getPreviousIndex(index);
		this.nextIndex = view.getNextIndex(index);
		this.duration = (int) (Math.abs(delta) * view.getSlideDurationFactor());
	}
}
