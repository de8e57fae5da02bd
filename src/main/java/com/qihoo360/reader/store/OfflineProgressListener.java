/*
 * Callbacks reporting an offline job's start, progress, completion, failure and cancellation.
 */
package com.qihoo360.reader.store;

public interface OfflineProgressListener {
	void onStart();
	void onProgress(int value);
	void onComplete(long duration);
	void onFailure();
	void onCancel();
}
