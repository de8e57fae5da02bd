/*
 * WebView callbacks for the light browser: page start and page finish switch the bottom bar
 * between its loading and finished states.
 */
package com.qihoo360.reader.lightbrowser;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {

    final BrowserActivityLight activity;

    BrowserWebViewClient(BrowserActivityLight activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.updateMenuState(view, true);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bmp) {
        super.onPageStarted(view, url, bmp);
        activity.updateMenuState(view, false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
