/*
 * Stores settings as typed values under the string constants below. Getters supply a fixed default
 * when a key is absent, and every write commits synchronously. setNightMode is the one writer that
 * also tells other components, through a broadcast. getCurrentVersionCode reads the package
 * manager rather than preferences, so it can be compared with the saved code.
 */
package com.qihoo360.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The app's settings, all in the default SharedPreferences file. Where callers use several names
 * for one setting, each name reaches the same key.
 */
public class AppSettings {
    /**
     * These constants are the stored key names; renaming one abandons values already saved under
     * the old name.
     */
    private static final String NIGHT_MODE = "night_mode";
    private static final String ORIENTATION = "orientation_lock";
    private static final String BRIGHTNESS = "brightness_level";
    private static final String DEVICE_ID = "device_id";
    private static final String VERSION_CODE = "version_code";
    private static final String CHECK_RATE = "check_rate";
    private static final String LAST_CHECK = "last_check_time";
    private static final String LAST_CLEAN = "last_clean_time";
    private static final String LAST_OFFLINE = "last_offline_time";
    private static final String LAST_REFRESH = "last_refresh_time";
    private static final String OFFLINE_ALARM = "offline_alarm_time";
    private static final String SCHEDULED_OFFLINE = "enable_scheduled_offline";
    private static final String FAST_OFFLINE = "fast_offline";
    private static final String SCHEDULE_EDITED = "schedule_edited";
    private static final String OFFLINE_PENDING = "offline_pending";
    private static final String SCHEDULE_TIP = "show_schedule_tip";
    private static final String IMAGE_PRELOAD_DISABLED = "image_preload_disabled";
    private static final String NEWEST_FIRST = "newest_first";
    private static final String UX_PLAN = "ux_plan";
    private static final String WELCOME = "show_welcome";
    private static final String REFRESH_ON_START = "refresh_on_start";

    public static SharedPreferences getPreferences() {
        // Looked up from the application context on each call, so no cached field can go stale.
        return PreferenceManager.getDefaultSharedPreferences(ReaderApplication.getContext());
    }

    /**
     * Same preferences as getPreferences.
     */
    public static SharedPreferences getPrefs() {
        return getPreferences();
    }

    /**
     * Public, unlike putInt and putLong, so callers can write any boolean key.
     */
    public static void putBoolean(String key, boolean value) {
        // commit blocks until the write finishes, so a call on the main thread waits on disk.
        getPreferences().edit().putBoolean(key, value).commit();
    }

    private static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    private static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static boolean isNightMode() {
        // Day mode until set otherwise.
        return getPreferences().getBoolean(NIGHT_MODE, false);
    }

    /**
     * Stores the mode and tells every open screen to re-theme.
     */
    public static void setNightMode(Activity activity, boolean night) {
        putBoolean(NIGHT_MODE, night);
        // Sent after the value is committed, so receivers that read isNightMode see the new mode.
        activity.sendBroadcast(new Intent("broadcast_switch_the_day_and_night_mode"));
    }

    /**
     * The locked screen orientation, or -1 (SCREEN_ORIENTATION_UNSPECIFIED) when free.
     */
    public static int getOrientationLock() {
        // A stored value is returned as is; nothing checks it against the orientation constants.
        return getPreferences().getInt(ORIENTATION, -1);
    }

    /**
     * Same key as getOrientationLock, as is getOrientationSetting.
     */
    public static int getScreenOrientation() {
        return getOrientationLock();
    }

    public static int getOrientationSetting() {
        return getOrientationLock();
    }

    public static void setLockedOrientation(int orientation) {
        putInt(ORIENTATION, orientation);
    }

    /**
     * The saved brightness, 0 to 255, or -1 when none is saved.
     */
    public static int getBrightnessLevel(Activity activity) {
        // Gives -1 until something writes brightness_level; this class has no writer for that key.
        return getPreferences().getInt(BRIGHTNESS, -1);
    }

    public static String getCachedDeviceId() {
        // null until setCachedDeviceId runs.
        return getPreferences().getString(DEVICE_ID, null);
    }

    public static void setCachedDeviceId(String id) {
        getPreferences().edit().putString(DEVICE_ID, id).commit();
    }

    public static int getSavedVersionCode() {
        // 0 when never saved; this class has no writer for version_code.
        return getPreferences().getInt(VERSION_CODE, 0);
    }

    public static int getCurrentVersionCode() {
        Context context = ReaderApplication.getContext();
        try {
            // Read live from the package manager, not from preferences.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 if the package can't be found, the same as the saved default.
            return 0;
        }
    }

    /**
     * Hours between update checks on launch.
     */
    public static int getCheckRate() {
        // 24 when unset.
        return getPreferences().getInt(CHECK_RATE, 24);
    }

    public static void setCheckRate(int hours) {
        putInt(CHECK_RATE, hours);
    }

    public static long getLastCheckTime() {
        // Times default to 0, so an unset time is older than any real one; the unit is whatever
        // the caller stored.
        return getPreferences().getLong(LAST_CHECK, 0);
    }

    public static void setLastCheckTime(long time) {
        putLong(LAST_CHECK, time);
    }

    public static long getLastCleanTime() {
        return getPreferences().getLong(LAST_CLEAN, 0);
    }

    public static void setLastCleanTime(long time) {
        putLong(LAST_CLEAN, time);
    }

    public static long getLastOfflineTime() {
        return getPreferences().getLong(LAST_OFFLINE, 0);
    }

    public static void setLastOfflineTime(long time) {
        putLong(LAST_OFFLINE, time);
    }

    public static long getLastRefreshTime() {
        return getPreferences().getLong(LAST_REFRESH, 0);
    }

    public static void setLastRefreshTime(long time) {
        putLong(LAST_REFRESH, time);
    }

    public static long getOfflineAlarmTime() {
        return getPreferences().getLong(OFFLINE_ALARM, 0);
    }

    public static void setOfflineAlarmTime(long time) {
        putLong(OFFLINE_ALARM, time);
    }

    public static boolean isScheduledOfflineEnabled() {
        // Off until enabled.
        return getPreferences().getBoolean(SCHEDULED_OFFLINE, false);
    }

    /**
     * Same key as isScheduledOfflineEnabled, as is isScheduleEnabled.
     */
    public static boolean isOfflineScheduleEnabled() {
        return isScheduledOfflineEnabled();
    }

    public static boolean isScheduleEnabled() {
        return isScheduledOfflineEnabled();
    }

    public static void setScheduledOfflineEnabled(boolean enabled) {
        putBoolean(SCHEDULED_OFFLINE, enabled);
    }

    public static boolean isFastOfflineEnabled() {
        // Off until enabled.
        return getPreferences().getBoolean(FAST_OFFLINE, false);
    }

    /**
     * Same key as isFastOfflineEnabled.
     */
    public static boolean isAutoOfflineEnabled() {
        return isFastOfflineEnabled();
    }

    /**
     * True once the user has added or edited a scheduled time, which hides the schedule hint.
     */
    public static boolean isOfflineHintSeen() {
        // Reads the flag that setScheduleEdited and setScheduleAdded write.
        return getPreferences().getBoolean(SCHEDULE_EDITED, false);
    }

    public static void setScheduleEdited(boolean edited) {
        putBoolean(SCHEDULE_EDITED, edited);
    }

    public static void setScheduleAdded(boolean added) {
        // Adding a schedule and editing one set the same flag.
        setScheduleEdited(added);
    }

    public static void setOfflinePending(boolean pending) {
        // Only written here; this class has no getter for offline_pending.
        putBoolean(OFFLINE_PENDING, pending);
    }

    public static boolean isScheduleOfflineTipEnabled() {
        // The tip shows until it is turned off.
        return getPreferences().getBoolean(SCHEDULE_TIP, true);
    }

    public static void setShowScheduleTip(boolean show) {
        putBoolean(SCHEDULE_TIP, show);
    }

    public static boolean isImagePreloadDisabled() {
        // false by default, so images preload unless this is turned on.
        return getPreferences().getBoolean(IMAGE_PRELOAD_DISABLED, false);
    }

    public static boolean isNewestFirst() {
        // Newest first unless set otherwise.
        return getPreferences().getBoolean(NEWEST_FIRST, true);
    }

    /**
     * Whether the user joined the user-experience plan, from the welcome page or About.
     */
    public static boolean isUxPlanJoined() {
        // Counts as joined when never set.
        return getPreferences().getBoolean(UX_PLAN, true);
    }

    public static void setPlanAgreed(boolean joined) {
        putBoolean(UX_PLAN, joined);
    }

    /**
     * The About switch and the plan agreement write the same key.
     */
    public static void setAboutSwitch(boolean joined) {
        setPlanAgreed(joined);
    }

    public static boolean shouldShowWelcome() {
        // true until setWelcomeVisible(false) is called.
        return getPreferences().getBoolean(WELCOME, true);
    }

    public static void setWelcomeVisible(boolean visible) {
        putBoolean(WELCOME, visible);
    }

    public static boolean shouldRefreshOnStart() {
        // Refreshes on start by default.
        return getPreferences().getBoolean(REFRESH_ON_START, true);
    }

    public static void setRefreshOnStart(boolean refresh) {
        putBoolean(REFRESH_ON_START, refresh);
    }
}
