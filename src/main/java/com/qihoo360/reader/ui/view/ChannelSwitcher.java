/*
 * Owns one article-list fragment for one tab slot of the channel switch view and keeps it in step
 * with the selected channel. switchFragment swaps in a fresh fragment and carries the list
 * position over only when this slot is the view's current index. showPage and selectPage load a
 * channel into it. scrollContainer finds the container on first use and offsets it by the page
 * offset plus the drag distance; getCurrentScrollX relies on that lookup having happened.
 */
package com.qihoo360.reader.ui.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.reader.ui.article.ArticleReadFragment;

/**
 * 管理频道页面中的文章列表 Fragment
 * 
 */
public class ChannelSwitcher {
	final ChannelSwitchView view;
	ArticleReadFragment fragment = null;
	private FrameLayout container = null;
	private int containerId = 0;
	private int loadedPosition = -1;
	private int tabIndex = 0;

	public ChannelSwitcher(final ChannelSwitchView view,
			final int viewInstanceIndex, final int resId,
			final FrameLayout container) {
		this.view = view;
		this.tabIndex = viewInstanceIndex;
		this.containerId = resId;
	}

	/**
	 * Only View.VISIBLE shows the container; any other value makes it INVISIBLE. Does nothing
	 * until a fragment exists and scrollContainer has found the container.
	 */
	final void setContainerVisibility(int visibility) {
		if (fragment == null || this.container == null) {
			return;
		}
		int fragmentVisibility = View.VISIBLE;
		if (visibility != View.VISIBLE) {
			fragmentVisibility = View.INVISIBLE;
		}
		this.container.setVisibility(fragmentVisibility);
	}

	/**
	 * Remove and add share one transaction, committed with state loss allowed. The new fragment
	 * receives the indicator listener and the saved position, which is -1 when nothing was stored.
	 */
	private void switchFragment() {
		final FragmentTransaction transaction = ((FragmentActivity) view.context)
				.getSupportFragmentManager().beginTransaction();
		final ArticleReadFragment newFragment = new ArticleReadFragment();
		int storedPosition = -1;
		if (fragment != null) {
			if (tabIndex == view.currentIndex) {
				storedPosition = fragment.saveListState();
			}
			fragment.saveAndRelease();
			transaction.remove(fragment);
		}
		transaction.add(containerId, newFragment);
		transaction.commitAllowingStateLoss();
		fragment = newFragment;
		fragment.setStateListener(view.indicatorListener);
		fragment.setRestoredPosition(storedPosition);
	}

	public void hideFragment() {
		if (fragment != null) {
			fragment.refreshAdapter();
		}
	}

	public void setUserVisible(boolean visible) {
		if (fragment != null) {
			fragment.manualRefresh(visible);
			this.setContainerVisibility(View.VISIBLE);
		}
	}

	/**
	 * Always builds a new fragment, then clamps the index: below 0 maps to 2, and above the last
	 * position maps to last minus 2 (last 9 and index 10 give 7). The second argument is true only
	 * when the chosen position equals the view's position.
	 */
	public void selectPage(int relativeIndex) {
		switchFragment();
		int position = 0;
		if (relativeIndex < 0) {
			position = 2;
		} else if (relativeIndex > view.getLastPosition()) {
			position = view.getLastPosition() - 2;
		} else {
			position = relativeIndex;
		}
		fragment.switchChannel(
				(String) view.channels.get(position),
				position == view.position);
	}

	public void scrollContainer(int totalDx, int totalDy, int currentIndex) {
		if (container == null) {
			container = (FrameLayout) view.findViewById(containerId);
		}
		// Horizontal offset is this slot's page offset relative to the current index, plus the
		// live drag distance.
		container.scrollTo(view.getPageOffset(tabIndex, currentIndex) + totalDx,
				totalDy);
	}

	public void showPage(int currentPosition, boolean reload) {
		if (currentPosition < 0 || currentPosition > view.getLastPosition()) {
			return;
		}

		// The first call creates the fragment. Later calls reload only when the position changes;
		// loadedPosition starting at -1 forces the first switch.
		if (fragment == null) {
			switchFragment();
		}

		if (currentPosition != loadedPosition) {
			fragment.switchChannel((String) view.channels.get(currentPosition), reload);
			loadedPosition = currentPosition;
		}

		setContainerVisibility(View.VISIBLE);
	}

	public void releaseFragment() {
		if (fragment != null) {
			fragment.saveAndRelease();
		}
	}

	/**
	 * Passes the reload flag only for index 0. Repeating the already-loaded position only makes
	 * the container visible.
	 */
	public void selectPageSmooth(int index) {
		showPage(index, index == 0);
	}

	public void stopFragment() {
		if (fragment != null && fragment.hasView()) {
			fragment.showCachedContent();
		}
	}

	public void destroyFragment() {
		if (fragment != null) {
			fragment.notifyAdapterChanged();
		}
	}

	/**
	 * Requires scrollContainer to have run first, since container starts out null.
	 */
	public int getCurrentScrollX() {
		return container.getScrollX();
	}
}
