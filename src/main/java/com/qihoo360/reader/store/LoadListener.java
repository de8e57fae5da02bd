/*
 * Callback for one article detail load; reason 1 means no matching data and 2 means cancelled.
 */
package com.qihoo360.reader.store;

public interface LoadListener {
	void onDone();
	void onFailed(int reason);
}
