/*
 * Receives download events from OfflineManager, where the fragment registers it, and turns each
 * one into a call on the fragment's view methods.
 */
package com.qihoo360.reader.ui.offline;

import com.qihoo360.reader.offline.OfflineDownloadManager;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.store.OfflineProgressListener;

/**
 * Maps download events to fragment states: start to progress, a failure to the failure views, a
 * cancel to the idle checks.
 */
class DownloadProgressCallback implements OfflineProgressListener {
    final OfflineDownloadFragment fragment;

    DownloadProgressCallback(OfflineDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.showProgressState(0);
    }

    @Override
    public void onProgress(int percentage) {
        fragment.updateProgress(percentage);
    }

    @Override
    public void onComplete(long totalDuration) {
        fragment.showCompleteState(totalDuration);
        // The duration arrives as an argument, so the complete views are filled before the
        // manager's state is reset.
        OfflineManager.reset();
        // The download manager is refreshed only while the offline activity is on top.
        if (fragment.activity.isTopActivity()) {
            OfflineDownloadManager.getInstance(fragment.activity).refresh();
        }
    }

    @Override
    public void onFailure() {
        fragment.showFailureState();
    }

    @Override
    public void onCancel() {
        // A cancel has no view of its own. updateState picks the no-channel, no-SD-card,
        // not-connected or preparing view instead.
        fragment.updateState();
    }
}
