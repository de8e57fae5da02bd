package com.qihoo360.reader.ui.offline;

import com.qihoo360.reader.offline.OfflineDownloadManager;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.store.PageListener;

/**
 * Maps download events to fragment states: start to progress, pause to failure, resume to the idle
 * checks.
 */
class DownloadProgressCallback implements PageListener {
    final OfflineDownloadFragment fragment;

    DownloadProgressCallback(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.showProgressState(0);
    }

    @Override
    public void onPageProgress(int percentage) {
        fragment.updateProgress(percentage);
    }

    /**
     * Signals completion with the total duration. The manager is reset after the complete state is
     * shown, and the refresh runs only while this activity is on top.
     */
    @Override
    public void onSize(long totalDuration) {
        fragment.showCompleteState(totalDuration);
        OfflineManager.reset();
        if (fragment.activity.isTopActivity()) {
            OfflineDownloadManager.getInstance(fragment.activity).refresh();
        }
    }

    @Override
    public void onPause() {
        fragment.showFailureState();
    }

    @Override
    public void onResume() {
        fragment.updateState();
    }
}
