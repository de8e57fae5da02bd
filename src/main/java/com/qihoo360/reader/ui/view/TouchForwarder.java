/*
 * Feeds every touch on a view into the title view's gesture detector and returns whether the
 * detector consumed it.
 */
package com.qihoo360.reader.ui.view;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
	final ChannelTitleView view;

	TouchForwarder(ChannelTitleView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return view.gestureDetector.onTouchEvent(event);
	}
}
