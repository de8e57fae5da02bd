/*
 * Runs the daily UX report end to end against the stub stats server. It stores counts for an
 * earlier day, records two feedback-button taps, initializes DeviceInfo, then runs the main looper
 * until StatisticsManager holds nothing. Finally it checks that exactly one report per day
 * arrived, each with version 1.0 and the expected hip payload.
 */
package com.qihoo.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.hip.StatisticsManager;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import stubserver.StatsServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UxDataReporterTest {
    @Test
    public void dailyReportSendsEachDaysCountsEncryptedAndClearsThemOnceAccepted() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // A day's counts that could not be sent then, as when the phone was offline.
        Hashtable<String, Integer> earlier = new Hashtable<String, Integer>();
        earlier.put("1001001", 3);
        Hashtable<String, Hashtable<String, Integer>> stored = new Hashtable<String, Hashtable<String, Integer>>();
        stored.put("20261201", earlier);
        StatisticsManager.getInstance().saveStatistics(app, stored);
        // Two taps on the feedback screen's send button are recorded, though the empty text is refused.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_btn).performClick();
        feedback.findViewById(R.id.feedback_btn).performClick();

        // The stub server is shared across the whole run, so the reports already received are
        // counted first and only the new ones are checked.
        int reports = StatsServer.received.size();
        DeviceInfo.getInstance().init(app);
        // Advances the main looper's clock by 20 seconds so that delayed work posted at start-up
        // can run. It then polls up to 300 times at 20 ms for the stored counts to clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        for (int i = 0; i < 300 && StatisticsManager.getInstance().hasStatistics(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(StatisticsManager.getInstance().hasStatistics());
        assertEquals(reports + 2, StatsServer.received.size());
        Set<String> hips = new HashSet<String>();
        for (Map<String, String> report : StatsServer.received.subList(reports, reports + 2)) {
            hips.add(report.get("hip"));
            assertEquals("1.0", report.get("vern"));
        }
        // Today's payload gives the date, then key-count pairs; here key 2002001 has a count of 2
        // for the two taps.
        String today = "date-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ",2002001-2";
        assertEquals(new HashSet<String>(Arrays.asList(today, "date-20261201,1001001-3")), hips);
    }
}
