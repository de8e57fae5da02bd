/*
 * Shows an agreement page from the "url" extra in a WebView, using a day or night layout chosen
 * once at creation. A missing or empty URL closes the screen at once. Two known URLs, matched
 * case-insensitively against string resources, get a fixed title, and any other URL keeps the
 * layout's title. The button and a tap anywhere on the root both close it.
 */
package com.qihoo360.reader.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;

public class PrivateStateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw pixel values, not dp: landscape gets 80px left and right with no vertical padding, other
     * orientations 40px at the sides and 140px top and bottom.
     */
    private void adjustPadding(int orientation) {
        View root = findViewById(R.id.root);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root.setPadding(80, 0, 80, 0);
        } else {
            root.setPadding(40, 140, 40, 140);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iknow_btn:
                finish();
                break;
            case R.id.root:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        adjustPadding(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean night = AppSettings.isNightMode();
        int layout;
        if (night) {
            layout = R.layout.user_privacy_nightly;
        } else {
            layout = R.layout.user_privacy;
        }
        // The layout is not switched again if night mode changes while this screen is open.
        setContentView(layout);
        adjustPadding(getResources().getConfiguration().orientation);
        Intent intent = getIntent();
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        String url = intent.getStringExtra("url");
        boolean valid = !TextUtils.isEmpty(url);
        // Listeners are attached only on this branch, since the other branch finishes.
        if (valid) {
            findViewById(R.id.iknow_btn).setOnClickListener(this);
            findViewById(R.id.root).setOnClickListener(this);
            TextView titleView = (TextView) findViewById(R.id.title);
            // The privacy URL gets the privacy-protection title and the statement URL the licence
            // title; a URL matching neither leaves the title unchanged.
            if (url.equalsIgnoreCase(getString(R.string.user_privacy_html_path_start))) {
                titleView.setText("隐私保护协议");
            } else if (url.equalsIgnoreCase(getString(R.string.user_statement_html_path_start))) {
                titleView.setText("软件许可协议");
            }
            webView.loadUrl(url);
        } else {
            finish();
        }
    }
}
