/*
 * Drives the feedback form against the local stub server. The send helper fills both fields, taps
 * send and pumps the main looper until a new toast appears. Each test then checks the toast text,
 * whether the screen finished, and the form that FeedbackServer recorded. setUp starts the stub
 * server before building the activity, so a send always has a server to reach.
 */
package com.qihoo360.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.qihoo360.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import stubserver.FeedbackServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * A fresh activity for each test, built in setUp.
     */
    private FeedBackActivity screen;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    /** Types the texts, taps send and waits for the answer's toast. */
    private void send(String feedback, String contact) throws Exception {
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(feedback);
        ((EditText) screen.findViewById(R.id.contact_way)).setText(contact);
        // The count is taken before the tap so the loop can tell a new toast from an older one.
        // The latest-toast text alone would still show the previous toast.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.feedback_btn).performClick();
        // Runs at most 300 rounds of idle plus a 20 ms sleep, about 6 s, so the background post
        // can finish. If no toast comes, the loop simply ends and the caller's assertion fails.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void sendPostsTheFeedbackWhichTheServerKeepsAndCloses() throws Exception {
        // FeedbackServer.received is static and grows across tests, so the size before sending is
        // the index of this test's post.
        int kept = FeedbackServer.received.size();
        // The spaces around the text are sent too. The server's copy is compared against the
        // trimmed text.
        send(" 夜间模式的字太暗了 ", "reader@example.com");
        assertEquals(screen.getString(R.string.feedback_sucess), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Map<String, String> form = FeedbackServer.received.get(kept);
        assertEquals("夜间模式的字太暗了", form.get("feedback"));
        assertEquals("reader@example.com", form.get("contact"));
        // The form also carries version "1" and the device name from Build.DEVICE.
        assertEquals("1", form.get("version"));
        assertEquals(Build.DEVICE, form.get("device"));
    }

    @Test
    public void emptyTextRefusedServerErrorAndNoNetworkGiveTheirToasts() throws Exception {
        int kept = FeedbackServer.received.size();
        // Text made only of spaces counts as empty and gets the empty tip.
        send("   ", "");
        assertEquals(screen.getString(R.string.feedback_empty_tips), ShadowToast.getTextOfLatestToast());

        // One character over FeedbackServer.MAX_LENGTH, so the server refuses the post and the
        // screen shows the fail toast and stays open.
        char[] tooLong = new char[FeedbackServer.MAX_LENGTH + 1];
        Arrays.fill(tooLong, '长');
        send(new String(tooLong), "");
        assertEquals(screen.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The count is unchanged after both the blank and the over-long send, so the server kept
        // neither.
        assertEquals(kept, FeedbackServer.received.size());

        // With no active network the send stops with the network-error toast.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("没有网络时", "");
        assertEquals(screen.getString(R.string.rd_article_network_expception), ShadowToast.getTextOfLatestToast());
    }
}
