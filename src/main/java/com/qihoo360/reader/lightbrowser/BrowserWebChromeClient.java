/*
 * Passes the WebView's progress and title callbacks on to the progress bar and title view of the
 * owning BrowserActivityLight.
 */
package com.qihoo360.reader.lightbrowser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the load progress and the page title in the browser's bars.
 */
class BrowserWebChromeClient extends WebChromeClient {

    /**
     * Held for the life of the client.
     */
    final BrowserActivityLight activity;

    BrowserWebChromeClient(BrowserActivityLight activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The WebView's 0–100 value goes to the bar unchanged.
        activity.progressBar.updateProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.titleView.setText(title);
    }
}
