/*
 * A process-wide singleton whose lock guards both the pending map and the flushScheduled flag.
 * record only touches memory and starts at most one BackgroundTask per flush cycle.
 * handleInBackground is run by that task, or directly by unregister, getStatistics and
 * saveStatistics, and merges each pending count into its day's row. Every method that touches the
 * map or the database is synchronized, so a flush and a new record never interleave.
 */
package com.qihoo.hip;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.qihoo360.reader.ReaderApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Counts UX events per day. Counts gather in memory and are written to UXDataProvider (one row
 * per event id and day) by a BackgroundTask, or at once when an activity unregisters or the
 * statistics are read.
 */
public class StatisticsManager implements BackgroundWork {
    /**
     * Created lazily by getInstance; the constructor is package-private, so only this package
     * could make a second instance.
     */
    private static StatisticsManager instance;

    /**
     * Event id to the count added since the last flush; read and written only under this object's
     * lock.
     */
    private final Map<String, Integer> pending = new HashMap<String, Integer>();
    /**
     * True from when a flush task is queued until handleInBackground starts, so records in between
     * only add to pending.
     */
    private boolean flushScheduled;

    StatisticsManager() {
    }

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private static String today() {
        // The day key uses the default time zone, so counts split at local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * Adds n to today's count of key.
     */
    public void record(UXKey key, int n) {
        // Fetched before taking the lock; it is only needed to build the task.
        Context context = ReaderApplication.getContext();
        synchronized (this) {
            String id = key.getId();
            Integer count = pending.get(id);
            // A missing id starts from zero, e.g. record(k, 1) then record(k, 3) leaves 4 pending
            // for k.
            pending.put(id, (count == null ? 0 : count) + n);
            // The flush already queued will pick up this count, so no second task is started.
            if (flushScheduled) {
                return;
            }
            flushScheduled = true;
        }
        // The task is created outside the synchronized block, so the lock is not held while
        // scheduling.
        new BackgroundTask(this, context).execute(new Void[0]);
    }

    /**
     * Same as record; all three entry points share one counter map.
     */
    public void addCount(UXKey key, int n) {
        record(key, n);
    }

    public void onEvent(UXKey key, int n) {
        record(key, n);
    }

    /**
     * Writes the pending counts before the activity goes.
     */
    public void unregister(Activity activity) {
        // Flushes synchronously on the calling thread instead of through a task, so the counts are
        // stored before this returns.
        handleInBackground(ReaderApplication.getContext());
    }

    @Override
    public synchronized void handleInBackground(Context context) {
        // Cleared first, so a record that waits on the lock during this flush queues a new task
        // afterwards.
        flushScheduled = false;
        if (pending.isEmpty()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String date = today();
        // For each id, today's row is read, then a new row is inserted or the pending count is
        // added to the stored one, e.g. stored 5 plus pending 3 is written as 8.
        for (Map.Entry<String, Integer> entry : pending.entrySet()) {
            String[] args = new String[] { entry.getKey(), date };
            Cursor c = resolver.query(UXColumns.CONTENT_URI, new String[] { "performedtimes" },
                    "actionname=? AND date=?", args, null);
            // -1 means no matching row was found, which leads to an insert below.
            int stored = -1;
            try {
                if (c != null && c.moveToFirst()) {
                    stored = c.getInt(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            ContentValues values = new ContentValues();
            if (stored < 0) {
                values.put("actionname", entry.getKey());
                values.put("date", date);
                values.put("performedtimes", entry.getValue());
                resolver.insert(UXColumns.CONTENT_URI, values);
            } else {
                values.put("performedtimes", stored + entry.getValue());
                resolver.update(UXColumns.CONTENT_URI, values, "actionname=? AND date=?", args);
            }
        }
        // Cleared only after every id is written; an exception from the resolver leaves the counts
        // pending for the next flush.
        pending.clear();
    }

    /**
     * Every stored count, by day and then by event id.
     */
    public synchronized Hashtable getStatistics(Context context) {
        // Flushes first so counts still in memory appear in the result.
        handleInBackground(context);
        Hashtable<String, Hashtable<String, Integer>> result = new Hashtable<String, Hashtable<String, Integer>>();
        Cursor c = context.getContentResolver().query(UXColumns.CONTENT_URI,
                new String[] { "date", "actionname", "performedtimes" }, null, null, null);
        // A null cursor yields an empty table rather than an error.
        if (c == null) {
            return result;
        }
        try {
            while (c.moveToNext()) {
                // Groups rows by date, then by action name; duplicate rows for one pair are
                // summed, e.g. rows (d, a, 2) and (d, a, 3) give 5 under d then a.
                Hashtable<String, Integer> day = result.get(c.getString(0));
                if (day == null) {
                    day = new Hashtable<String, Integer>();
                    result.put(c.getString(0), day);
                }
                Integer count = day.get(c.getString(1));
                day.put(c.getString(1), (count == null ? 0 : count) + c.getInt(2));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public synchronized boolean hasStatistics() {
        // Runs a full flush and read just to test whether any row exists.
        return !getStatistics(ReaderApplication.getContext()).isEmpty();
    }

    /**
     * Replaces every stored count with statistics; null clears them.
     */
    public synchronized void saveStatistics(Context context, Hashtable statistics) {
        // Pending counts are written before the delete, so they are removed together with every
        // stored row.
        handleInBackground(context);
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(UXColumns.CONTENT_URI, null, null);
        if (statistics == null) {
            return;
        }
        for (Object date : statistics.keySet()) {
            // Each value must be a Map of event id to Integer; any other type throws
            // ClassCastException.
            Map day = (Map) statistics.get(date);
            for (Object id : day.keySet()) {
                ContentValues values = new ContentValues();
                values.put("date", (String) date);
                values.put("actionname", (String) id);
                values.put("performedtimes", (Integer) day.get(id));
                resolver.insert(UXColumns.CONTENT_URI, values);
            }
        }
    }
}
