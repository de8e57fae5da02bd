/*
 * Shows that a weibo send which cannot reach the API shows the network-invalid toast and leaves
 * the share screen open. Because API_URL is a static field, the test points it at an unreachable
 * port and restores it afterwards.
 */
package com.qihoo.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.weibo.activitys.ShareBlogActivity;
import com.qihoo360.reader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboClientTest {
    @After
    public void restore() {
        // Runs after each test so that a changed static API_URL does not carry over into later
        // tests in the same run.
        WeiboClient.API_URL = "http://weibo.example/2/";
    }

    @Test
    public void sendWithoutNetworkShowsTheNetworkToast() throws Exception {
        StubServer.ensureStarted();
        SessionStore.getInstance(RuntimeEnvironment.getApplication()).saveSession("2000000003", "2.00reader03", "读者小张");
        // Nothing listens on this port.
        WeiboClient.API_URL = "http://weibo.example:9/2/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBlogActivity.class);
        intent.putExtra("weibo.content", "断网时的分享");
        Activity share = Robolectric.buildActivity(ShareBlogActivity.class, intent).setup().get();
        share.findViewById(R.id.btnSend).performClick();
        String expected = RuntimeEnvironment.getApplication().getString(R.string.network_invalid);
        // Polls up to 250 times at 20 ms, running the main looper each time, until the expected
        // toast appears; the assertion below reports a timeout.
        for (int i = 0; i < 250 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }
}
