package com.qihoo360.reader.store;

public interface PageListener {
	void onStart();
	void onPageProgress(int value);
	void onSize(long size);
	void onPause();
	void onResume();
}
