/*
 * Notified with the new channel when the shown page changes, and notified when the pages are
 * reset.
 */
package com.qihoo360.reader.ui.view;

public interface PageListener {
	public void onPageChanged(String channel);

	public void onPageReset();
}
