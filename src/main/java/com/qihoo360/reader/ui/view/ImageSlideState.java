/*
 * Holds the scroll start, end, distance and neighbour indexes for one gallery slide toward a
 * target image.
 */
package com.qihoo360.reader.ui.view;

/**
 * 图集左右滑动的过渡状态
 *
 */
class ImageSlideState {
	int index;
	int duration;
	int startScroll;
	int endScroll;
	int previousIndex;
	int nextIndex;
	int delta;
	final ImageGallaryView view;

	public ImageSlideState(final ImageGallaryView view) {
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
		this.startScroll = view.pages[index].getScrollX();
		this.endScroll = view.computeScrollX(index, index);
		this.delta = endScroll - startScroll;
		this.previousIndex = view.getPreviousIndex(index);
		this.nextIndex = view.getNextIndex(index);
		// Duration is twice the distance; a 300-pixel delta lasts 600. Marking the gallery not
		// idle makes loaders queue their bitmaps until it settles.
		this.duration = Math.abs(delta) * 2;
		view.idle = false;
	}
}
