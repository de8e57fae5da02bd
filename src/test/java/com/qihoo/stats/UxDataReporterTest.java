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
import java.util.Date;
import java.util.Map;

import stubserver.StatsServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UxDataReporterTest {
    @Test
    public void dailyReportSendsTheDaysCountsEncryptedAndClearsThemOnceAccepted() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        StatisticsManager.getInstance().saveStatistics(app, null);
        // Two taps on the feedback screen's send button are recorded, though the empty text is refused.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_btn).performClick();
        feedback.findViewById(R.id.feedback_btn).performClick();

        int reports = StatsServer.received.size();
        DeviceInfo.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        for (int i = 0; i < 300 && StatisticsManager.getInstance().hasStatistics(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(StatisticsManager.getInstance().hasStatistics());
        Map<String, String> report = StatsServer.received.get(reports);
        assertEquals("date-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ",2002001-2", report.get("hip"));
        assertEquals("1.0", report.get("vern"));
        assertEquals(reports + 1, StatsServer.received.size());
    }
}
