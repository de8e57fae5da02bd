package com.qihoo360.reader.ui.articles;

/**
 * Callback that receives the new width and height after a size change.
 */
public interface OnSizeChangedListener {

	/** listener for size changes */
	public void onSizeChanged(int width, int height);

}
