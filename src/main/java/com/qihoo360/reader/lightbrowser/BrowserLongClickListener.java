/*
 * Long-click handler for the browser WebView that reports every long click as handled, so no
 * further long-click handling runs.
 */
package com.qihoo360.reader.lightbrowser;

import android.view.View;

class BrowserLongClickListener implements View.OnLongClickListener {

    final BrowserActivityLight activity;

    BrowserLongClickListener(BrowserActivityLight activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
