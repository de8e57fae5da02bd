/*
 * Holds the process-wide Application instance set in onCreate, installs the crash handler and
 * loads AsyncTaskEx early. The three static getters all return that same instance, which is null
 * before onCreate runs. init does the setup that needs an Activity, and the main screen calls it
 * later.
 */
package com.qihoo360.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.qihoo360.appinfo.AppInfo;
import com.qihoo360.reader.cache.DisplayConfig;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.util.AsyncTaskEx;
import com.qihoo360.reader.util.CrashHandler;

public class ReaderApplication extends Application {
    private static ReaderApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every thread that has no handler of its own reports uncaught exceptions to CrashHandler
        // from here on.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        try {
            // AsyncTaskEx binds its handler to the thread that loads it: the main thread here.
            Class.forName(AsyncTaskEx.class.getName());
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, so startup fails rather than going on without
            // the handler bound to the main thread.
            throw new IllegalStateException(e);
        }
    }

    public static ReaderApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Called by the main screen once its window exists: sets up the gateway client's device data,
     * the display sizes that image requests use and the channel catalogue, whose channels become
     * the main screen's tabs.
     */
    public static void init(Activity activity) {
        AppInfo.init(activity.getApplicationContext());
        DisplayConfig.getInstance(activity);
        ArticleCacheRegistry.init();
    }
}
