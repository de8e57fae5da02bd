/*
 * Bottom toolbar of the light browser: it inflates four image buttons and forwards their clicks to
 * the hosting BrowserActivityLight. It shows either stop or refresh and sets back/forward enabled
 * state in updateButtons, which the activity calls on each page start and finish.
 */
package com.qihoo360.reader.lightbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.R;

public class BottomMenuBar extends FrameLayout implements View.OnClickListener {

	private ImageView backButton;
	private ImageView refreshButton;
	private ImageView forwardButton;
	private ImageView stopButton;
	
	/**
	 * Taken from getContext() in init, so this view must be inflated with a BrowserActivityLight
	 * as its context, otherwise the cast throws ClassCastException.
	 */
	BrowserActivityLight activity;
	
	public BottomMenuBar(Context context) {
		this(context, null);
	}
	
	public BottomMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context){
		activity = (BrowserActivityLight) getContext();

		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.rd_browser_menubar, this);
		backButton = (ImageView) findViewById(R.id.bottom_menu_back_btn);
		refreshButton = (ImageView) findViewById(R.id.bottom_menu_refresh_btn);
		forwardButton = (ImageView) findViewById(R.id.bottom_menu_forward_btn);
		stopButton = (ImageView) findViewById(R.id.bottom_menu_stop_btn);
		
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		
		// Back and forward start disabled because no history exists yet; updateButtons later
		// enables them from the WebView's own history.
		forwardButton.setEnabled(false);
		backButton.setEnabled(false);
	}
	
	public void updateButtons(WebView view, boolean isFinished){
		// While loading, stop replaces refresh, and once finished refresh replaces stop, so after
		// each call exactly one of the two is visible.
		if(!isFinished){
			stopButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
		}else{
			refreshButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
		}
		forwardButton.setEnabled(view.canGoForward());
		backButton.setEnabled(view.canGoBack());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only back and forward clicks add a statistics count; refresh and stop go straight to the
		// activity.
		if(id == R.id.bottom_menu_back_btn){
			StatisticsManager.getInstance().addCount(UXKeys.KEY_3001014, 1);
			activity.goBack();
		}else if(id == R.id.bottom_menu_forward_btn){
			StatisticsManager.getInstance().addCount(UXKeys.KEY_3001013, 1);
			activity.goForward();
		}else if(id == R.id.bottom_menu_refresh_btn){
			activity.reload();
		}else if(id == R.id.bottom_menu_stop_btn){
			activity.stopLoading();
		}
	}
}
