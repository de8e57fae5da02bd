/*
 * Follows the path from an article's source link to the in-app browser, then through one simulated
 * browsing session. ArticleViewerTest prepares the data and opens the viewer on list row 1. The
 * click's recorded intent must target BrowserActivityLight with the page URL, and the browser
 * built from that intent must have asked its WebView for that URL. The test then calls the
 * WebViewClient and WebChromeClient the browser registered, in the order a real load would, and
 * pushes history entries by hand. It checks the bars and buttons after each step, and titleOf
 * fetches the page title from the stub server.
 */
package com.qihoo360.reader.lightbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.articles.ArticleViewerActivity;
import com.qihoo360.reader.ui.articles.ArticleViewerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The in-app browser as a user reaches it: the source link under an article in the viewer.
 * Robolectric's WebView loads nothing, so the engine's callbacks are played to the app's clients
 * with what the stub server's page holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityLightTest {

    @Before
    public void setUp() throws Exception {
        ArticleViewerTest.prepare();
    }

    @Test
    public void theArticleLinkOpensInTheBrowserWhoseBarsFollowThePage() throws Exception {
        ArticleViewerActivity viewer = ArticleViewerTest.openFromList(1);
        View link = ArticleViewerTest.currentList(viewer).findViewById(R.id.rd_article_detail_link);
        link.performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(BrowserActivityLight.class.getName(), intent.getComponent().getClassName());
        String url = StubServer.BASE + "/reader/page?channel=hots_apad&contentid=1023";
        assertEquals(url, intent.getDataString());

        BrowserActivityLight browser = Robolectric.buildActivity(BrowserActivityLight.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.wv);
        ShadowWebView shadow = shadowOf(web);
        // The browser loads the intent's URL while it is being set up.
        assertEquals(url, shadow.getLastLoadedUrl());

        // The page loads: stop shows, the bar grows, then the title and refresh show.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        assertTrue(browser.findViewById(R.id.bottom_menu_stop_btn).isShown());
        assertFalse(browser.findViewById(R.id.bottom_menu_refresh_btn).isShown());
        shadow.getWebChromeClient().onProgressChanged(web, 50);
        assertTrue(browser.progressBar.isShown());
        // At 50 the loading bar's width is half the progress bar's width, using integer division:
        // an 800 px bar gives 400.
        assertEquals(browser.progressBar.getWidth() / 2,
                browser.progressBar.findViewById(R.id.load_website_bar).getLayoutParams().width);
        shadow.getWebChromeClient().onReceivedTitle(web, titleOf(url));
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        // The entry is pushed before onPageFinished, so the history already holds the page when
        // that callback runs.
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().onPageFinished(web, url);
        assertFalse(browser.progressBar.isShown());
        assertEquals("热门第23条：热门频道的一篇报道", browser.titleView.getText().toString());
        assertTrue(browser.findViewById(R.id.bottom_menu_refresh_btn).isShown());
        assertFalse(browser.findViewById(R.id.bottom_menu_stop_btn).isShown());

        browser.findViewById(R.id.bottom_menu_refresh_btn).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        // A second page: back leads to the first, then forward to the second again.
        String image = StubServer.BASE + "/images/orange.png";
        shadow.pushEntryToHistory(image);
        shadow.getWebViewClient().onPageFinished(web, image);
        // On the newest history entry, forward is disabled. Back and then forward each reach the
        // WebView exactly once, with onPageFinished replayed in between for the page that back
        // leads to.
        assertFalse(browser.findViewById(R.id.bottom_menu_forward_btn).isEnabled());
        browser.findViewById(R.id.bottom_menu_back_btn).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.getWebViewClient().onPageFinished(web, url);
        browser.findViewById(R.id.bottom_menu_forward_btn).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        browser.findViewById(R.id.bottom_menu_stop_btn).performClick();

        // The close button finishes the browser.
        browser.findViewById(R.id.delete).performClick();
        assertTrue(browser.isFinishing());
    }

    /** The title of the page the stub server serves at url. */
    private static String titleOf(String url) throws Exception {
        // A real HTTP fetch from the stub server. Since .* stops at line ends, the title must sit
        // on one line together with its tags.
        InputStream in = new URL(url).openStream();
        String html = new String(in.readAllBytes(), "UTF-8");
        in.close();
        Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }
}
