/*
 * Callback for channel refreshes: progress, loaded id ranges, and a final success flag.
 */
package com.qihoo360.reader.store;

public interface SyncListener {
	 void onProgress(int value);
	 void onItemsLoaded(long firstId, long lastId,
		int count, long[] topIds, boolean offline);
	 void onFinished(boolean success);
}
