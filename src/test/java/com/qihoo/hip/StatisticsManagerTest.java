/*
 * Checks that StatisticsManager keeps counts per key and per day in the content store, shared
 * between instances. Counts added on one manager show up in a fresh one, a later record adds to
 * the stored total, and saving a null table leaves no statistics.
 */
package com.qihoo.hip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    @Test
    public void countsAreKeptPerKeyPerDayAcrossManagers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        StatisticsManager first = new StatisticsManager();
        first.record(UXKeys.KEY_1001001, 2);
        first.addCount(UXKeys.KEY_1001001, 3);
        // The counts reach the store in the background, possibly in two writes.
        Hashtable stats = new Hashtable();
        Hashtable stored = new Hashtable();
        // Polls up to 100 times at 20 ms, about two seconds, until the stored total reaches 2 + 3
        // = 5. It reloads through a new manager each time, so the value must come from the store.
        for (int i = 0; i < 100 && !Integer.valueOf(5).equals(stored.get("1001001")); i++) {
            Thread.sleep(20);
            stats = new StatisticsManager().getStatistics(context);
            stored = stats.containsKey(date) ? (Hashtable) stats.get(date) : new Hashtable();
        }
        assertEquals(5, stored.get("1001001"));

        first.onEvent(UXKeys.SCHEDULED_OFFLINE_ENABLED, 1);
        first.unregister(null);
        StatisticsManager second = new StatisticsManager();
        second.record(UXKeys.KEY_1001001, 1);
        stats = second.getStatistics(context);
        // Only today's date bucket exists. There, 1001001 is now 5 + 1 = 6, and the
        // SCHEDULED_OFFLINE_ENABLED event shows up under 2001008.
        Hashtable today = (Hashtable) stats.get(date);
        assertEquals(1, stats.size());
        assertEquals(6, today.get("1001001"));
        assertEquals(1, today.get("2001008"));
        // The store keeps a caller's sort order.
        Cursor sorted = context.getContentResolver().query(UXColumns.CONTENT_URI, new String[] { "actionname" },
                null, null, "actionname DESC");
        sorted.moveToFirst();
        assertEquals("2001008", sorted.getString(0));
        sorted.close();

        assertTrue(second.hasStatistics());
        second.saveStatistics(context, null);
        assertFalse(second.hasStatistics());
    }
}
