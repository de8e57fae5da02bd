/*
 * Lightweight browser activity: openUrl starts it with a URL as intent data, and onCreate inflates
 * the layout and lets initViews configure a WebView, load that URL and attach the client classes.
 * Those clients report page start and finish back through updateMenuState to the bottom bar. The
 * bar's buttons call goBack, goForward, reload and stopLoading, which delegate to the WebView, and
 * the title-bar delete view closes the activity. startTime and elapsedSeconds track whole seconds
 * in the foreground; each interval restarts in onResume and is added on pause and finish.
 */
package com.qihoo360.reader.lightbrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.BaseActivity;
import com.qihoo360.reader.util.LogUtils;

@SuppressWarnings("deprecation")
public class BrowserActivityLight extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    BottomMenuBar menuBar;
    TextView titleView;
    LoadWebSiteProgressBar progressBar;

    // startTime in millis, elapsedSeconds in secs
    private long startTime = 0;
    private int elapsedSeconds = 0;

    public static void openUrl(Context context, String url) {
        try {
            if (!url.startsWith("http://", 0) && !url.startsWith("https://", 0)) {
                url = "http://" + url;
            }
            Intent openUrlIntent = new Intent(context, BrowserActivityLight.class);
            openUrlIntent.setData(Uri.parse(url));

            context.startActivity(openUrlIntent);
        } catch (Exception e) {
            LogUtils.logError(BrowserActivityLight.class, LogUtils.stackTraceToString(e));
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wv);
        WebSettings settings = webView.getSettings();
        // A null user agent makes the WebView use its default string, and pages without a declared
        // charset are decoded as GBK.
        settings.setUserAgentString(null);
        settings.setDefaultTextEncodingName("GBK");
        settings.setJavaScriptEnabled(true);
        titleView = (TextView) findViewById(R.id.title);
        menuBar = (BottomMenuBar) findViewById(R.id.bottom_menu);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        progressBar = (LoadWebSiteProgressBar) findViewById(R.id.progress);
        findViewById(R.id.delete).setOnClickListener(this);

        Uri data = getIntent().getData();
        if (data != null) {
            webView.loadUrl(data.toString());
        }

        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserWebChromeClient(this));

        // Starts the first foreground interval; onResume sets it again right after creation.
        startTime = System.currentTimeMillis();

        // setPluginState is only called above ECLAIR_MR1, that is on API 8 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        webView.setOnLongClickListener(new BrowserLongClickListener(this));
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        View titleBar = findViewById(R.id.title_bar);
        // When the layout has no title_bar, nothing is recoloured, including the bottom-bar
        // buttons.
        if (titleBar != null) {
            boolean nightMode = AppSettings.isNightMode();
            titleBar.setBackgroundResource(nightMode ? R.drawable.rd_browser_title_bg_nightly : R.drawable.rd_browser_title_bg);
            ((TextView) findViewById(R.id.title)).setTextColor(getResources().getColor(
                    nightMode ? R.color.rd_article_cell_title_unread_night : R.color.rd_black));
            ((ImageView) findViewById(R.id.delete))
                    .setImageResource(nightMode ? R.drawable.rd_browser_close_drawable_nightly : R.drawable.rd_browser_close_drawable);
            findViewById(R.id.menu_bar).setBackgroundResource(nightMode ? R.drawable.rd_browser_bottom_bg_nightly : R.drawable.rd_browser_bottom_bg);
            ((ImageView) findViewById(R.id.bottom_menu_back_btn))
                    .setImageResource(nightMode ? R.drawable.rd_browser_back_drawable_nightly : R.drawable.rd_browser_back_drawable);
            ((ImageView) findViewById(R.id.bottom_menu_forward_btn)).setImageResource(nightMode ? R.drawable.rd_browser_forward_drawable_nightly
                    : R.drawable.rd_browser_forward_drawable);
            ((ImageView) findViewById(R.id.bottom_menu_stop_btn)).setImageResource(nightMode ? R.drawable.rd_browser_stop_drawable_nightly
                    : R.drawable.rd_browser_stop_drawable);
            ((ImageView) findViewById(R.id.bottom_menu_refresh_btn))
                    .setImageResource(nightMode ? R.drawable.rd_browser_refresh_drawable_nightly : R.drawable.rd_browser_refresh_drawable);

        }
    }

    public void updateMenuState(WebView view, boolean isFinished) {
        menuBar.updateButtons(view, isFinished);
    }

    public void goForward() {
        webView.goForward();
    }

    public void goBack() {
        webView.goBack();
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void finish() {
        // Adds whole seconds since startTime, truncated, so 2999 ms adds 2.
        long currentTime = System.currentTimeMillis();
        elapsedSeconds += Integer.parseInt(String.valueOf((currentTime - startTime) / 1000));
        super.finish();
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().addCount(UXKeys.KEY_30010112, 1);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must come before setContentView, which Android enforces with an
        // exception, and initViews needs the inflated layout for its findViewById calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rd_browser_browser);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView destroyed while its reference still exists; only then
        // are the fields cleared.
        stopLoading();
        webView.destroy();
        menuBar = null;
        titleView = null;
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        long currentTime = System.currentTimeMillis();
        elapsedSeconds += Integer.parseInt(String.valueOf((currentTime - startTime) / 1000));
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Starts a new foreground interval that onPause or finish later adds to elapsedSeconds;
        // the orientation is reapplied on every resume so a changed setting takes effect.
        startTime = System.currentTimeMillis();
        super.onResume();
        setRequestedOrientation(AppSettings.getScreenOrientation());
    }

}
