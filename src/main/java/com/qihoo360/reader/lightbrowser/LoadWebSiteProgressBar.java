/*
 * Thin page-load bar whose inner view is sized to the given percentage of this layout's width, and
 * which hides itself near completion.
 */
package com.qihoo360.reader.lightbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo360.reader.R;

public class LoadWebSiteProgressBar extends FrameLayout {

	private LinearLayout barView;
	private int startedProgressSize = 20;
	
	public LoadWebSiteProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.rd_browser_progressbar, this);
		barView = (LinearLayout)findViewById(R.id.load_website_bar);
	}

	public void updateProgress(int progress){
		int width = getWidth();
		ViewGroup.LayoutParams params = barView.getLayoutParams();
		// Progress is never drawn below startedProgressSize, 20 by default: at 480 px width,
		// progress 10 becomes 20 and gives a 96 px bar. Before layout getWidth() is 0, so the bar
		// is 0 px wide.
		if (progress <= startedProgressSize) {
			progress = startedProgressSize;
		}
		params.width = (int) (width * (progress / 100f));

		barView.requestLayout();
		barView.invalidate();

		// From 99 upward the whole bar is hidden, and it is shown again for any lower value.
		if (progress >= 99) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	public void setStartedProgressSize(int size){
		startedProgressSize = size;
	}
}
