/*
 * Creates the two image folders on external storage, each with an empty .nomedia marker, and then
 * arms the next scheduled offline alarm. prepare only touches the file system and can run on its
 * own. setup runs prepare first and then calls the scheduler.
 */
package com.qihoo360.reader;

import android.app.Activity;
import android.content.Context;

import com.qihoo360.reader.offline.OfflineAlarmScheduler;

import java.io.File;
import java.io.IOException;

/**
 * Setup that waits until the app is in use: the image folders and the scheduled offline alarm.
 */
public class AppSetup {
    private static final String[] IMAGE_DIRS = {
            "/sdcard/360reader/images/articles", "/sdcard/360reader/images/full_size_images"
    };

    /**
     * Creates the image folders, each with a .nomedia file so that galleries skip them. Called
     * before images are written.
     */
    public static void prepare(Context context) {
        for (String path : IMAGE_DIRS) {
            File dir = new File(path);
            // mkdirs returns false both when the folder already exists and when it cannot be made,
            // so its result is ignored. On an unwritable card, the createNewFile below then throws
            // and is caught.
            dir.mkdirs();
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                // no writable card: the image writes fail on their own
            }
        }
    }

    /**
     * Deferred setup, run 5 s after the article list shows.
     */
    public static void setup(Activity activity) {
        prepare(activity);
        OfflineAlarmScheduler.scheduleNextAlarm(activity);
    }
}
