/*
 * Robolectric tests of the offline settings in SettingsActivity: the fast-offline switch, the page
 * for choosing offline channels, and the schedule list that arms the AlarmManager alarm. The
 * effects are read back through AppSettings, ChannelDao and the shadow AlarmManager. Saving and
 * loading run off the main thread, so steps are followed by OfflineManagerTest.idle or by polling.
 * The last test fires OfflineAlarmReceiver and BootReceiver by hand, with the intent saved in the
 * scheduled PendingIntent, to check that a run starts and that the next alarm is armed again.
 */
package com.qihoo360.reader.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.appinfo.crypto.HttpConfig;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.BootReceiver;
import com.qihoo360.reader.R;
import com.qihoo360.reader.db.ArticleIndex;
import com.qihoo360.reader.db.channel.ArticleCacheRegistry;
import com.qihoo360.reader.db.channel.ChannelDao;
import com.qihoo360.reader.offline.OfflineAlarmReceiver;
import com.qihoo360.reader.offline.OfflineAlarmScheduler;
import com.qihoo360.reader.offline.OfflineManager;
import com.qihoo360.reader.offline.OfflineManagerTest;
import com.qihoo360.reader.offline.TimeOfDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The offline settings: fast offline, the channels page and the schedule with its alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSettingsTest {
    private Application app;
    private ContentResolver cr;
    /**
     * The shadow of this service answers every nextAlarm check, so it has to be the same service
     * the scheduler arms alarms on.
     */
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        ArticleCacheRegistry.caches = null;
        HttpConfig.baseUrl = StubServer.BASE + "/";
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        OfflineManager.setListener(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The scheduler keeps the alarm service of the first application it saw.
        for (String name : new String[] { "alarmManager", "alarmIntent" }) {
            Field field = OfflineAlarmScheduler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Keys of the channels whose offline flag is set in the database, in the order getAllChannels
     * returns them; used to wait until the page's save lands.
     */
    private List<String> offlineChannels() {
        List<String> keys = new ArrayList<String>();
        for (ArticleIndex item : ChannelDao.getAllChannels(cr)) {
            if (item.offline) {
                keys.add(item.channel);
            }
        }
        return keys;
    }

    /** Taps the grid cell of the channel. */
    private static void tap(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    @Test
    public void fastOfflineKeepsItsValueAndTheChannelsPageSavesTheChoice() throws Exception {
        OfflineManagerTest.choose(cr, "news");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click toggles the stored flag; building a second SettingsActivity proves the switch
        // reads the saved value back rather than keeping its own state.
        settings.findViewById(R.id.fast_offline).performClick();
        assertTrue(AppSettings.isFastOfflineEnabled());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        assertTrue(((CheckBox) root.findViewById(R.id.fast_offline_onoff).findViewById(R.id.checkbox)).isChecked());
        // Restored after the system let it go, the screen shows its page once.
        ActivityController<SettingsActivity> restored = Robolectric.buildActivity(SettingsActivity.class).setup();
        restored.recreate();
        assertEquals(1, ((ViewGroup) restored.get().findViewById(R.id.root)).getChildCount());

        settings.findViewById(R.id.change_offline_channels).performClick();
        // Opening the channels page loads the list in the background; two idle steps let the grid
        // fill before it is read.
        OfflineManagerTest.idle(2);
        GridView grid = (GridView) root.findViewById(R.id.offline_list);
        // The grid holds 12 channels; position 1 is news, already checked because setUp's test
        // chose it.
        assertEquals(12, grid.getAdapter().getCount());
        View news = grid.getAdapter().getView(1, null, grid);
        assertEquals("新闻", text(news, R.id.title));
        assertTrue(((CheckBox) news.findViewById(R.id.checkbox)).isChecked());
        assertEquals("已选1个频道，预计下载用时24秒", text(root, R.id.hint));

        // Checking position 5 raises the count from 1 to 2 and the estimate from 24 to 48 seconds;
        // unchecking news brings it back to 1 and 24.
        tap(grid, 5);
        assertEquals("已选2个频道，预计下载用时48秒", text(root, R.id.hint));
        tap(grid, 1);
        assertEquals("已选1个频道，预计下载用时24秒", text(root, R.id.hint));
        CheckBox all = (CheckBox) root.findViewById(R.id.select_all);
        // Select-all toggles every channel: on gives 12, off gives zero, which shows the prompt to
        // choose at least one channel instead of an estimate.
        all.performClick();
        assertTrue(all.isChecked());
        assertTrue(text(root, R.id.hint).startsWith("已选12个频道"));
        all.performClick();
        assertFalse(all.isChecked());
        assertEquals("请至少选择一个频道", text(root, R.id.hint));
        tap(grid, 5);
        // After select-all was cleared, tapping position 5 leaves that channel as the only choice;
        // its key is read from the adapter rather than written out.
        String tech = ((ArticleIndex) grid.getAdapter().getItem(5)).channel;

        // The back title saves the choice off the main thread, so the loop polls the database for
        // up to 200 idle steps until it holds just that key.
        root.findViewById(R.id.backable_title).performClick();
        for (int i = 0; i < 200 && !offlineChannels().equals(java.util.Collections.singletonList(tech)); i++) {
            OfflineManagerTest.idle(1);
        }
        assertEquals(tech, String.join(",", offlineChannels()));
    }

    /**
     * The latest dialog is the time picker the previous click opened; updateTime sets its value
     * before the caller presses a button.
     */
    private TimePickerDialog pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        return dialog;
    }

    /**
     * Returns 0 when no alarm is scheduled, which is how the tests assert that the schedule armed
     * nothing.
     */
    private long nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        return alarm == null ? 0 : alarm.triggerAtTime;
    }

    /**
     * Gives the trigger time TimeOfDay derives from hour * 3600 + minute * 60 seconds; for example
     * next(8, 30) starts from 30600 and next(16, 0) from 57600.
     */
    private static long next(int hour, int minute) {
        return TimeOfDay.fromSeconds(hour * 3600 + minute * 60).toCalendar().getTimeInMillis();
    }

    @Test
    public void scheduleSwitchArmsTheAlarmAndTimesStayInOrder() throws Exception {
        // The extra_fragment_name extra opens SettingsActivity straight at ScheduleFragment, the
        // same way the schedule tip does.
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("extra_fragment_name", ScheduleFragment.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        View root = settings.getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.rd_scheduled_list);
        View enabled = root.findViewById(R.id.pref_enabled);

        // Enabling with no times of its own gives the default 16:00, that is 57600 seconds, as the
        // stored list shows after a second time is added.
        enabled.performClick();
        assertTrue(AppSettings.isScheduledOfflineEnabled());
        assertEquals(next(16, 0), nextAlarm());
        // Turning the switch off cancels the alarm, so nextAlarm reads 0; turning it on again arms
        // 16:00 again.
        enabled.performClick();
        assertFalse(AppSettings.isScheduledOfflineEnabled());
        assertEquals(0, nextAlarm());
        enabled.performClick();
        assertEquals(next(16, 0), nextAlarm());

        root.findViewById(R.id.add_time).performClick();
        // The positive button saves the picked time. The list stores seconds of day in ascending
        // order, each followed by a semicolon, so 8:30 (30600) comes before 16:00 (57600).
        pickTime(8, 30).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OfflineManagerTest.idle(1);
        assertEquals("30600;57600;", AppSettings.getPreferences().getString("scheduled_time_list", ""));
        // With two times stored, the alarm is armed for whichever of them comes first.
        assertEquals(Math.min(next(8, 30), next(16, 0)), nextAlarm());

        // Editing 08:30 to 20:00 moves it after 16:00; deleting removes it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pickTime(20, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OfflineManagerTest.idle(1);
        assertEquals("57600;72000;", AppSettings.getPreferences().getString("scheduled_time_list", ""));
        assertEquals("20:00", text(list.getAdapter().getView(1, null, list), R.id.rd_content));
        // The row click opens the entry's dialog again; its button2, the negative button, deletes
        // that time instead of saving one.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button2).performClick();
        OfflineManagerTest.idle(1);
        assertEquals("57600;", AppSettings.getPreferences().getString("scheduled_time_list", ""));
        assertEquals(1, list.getAdapter().getCount());
        // Only 16:00 is left, so the alarm goes back to its next occurrence.
        assertEquals(next(16, 0), nextAlarm());
        // Deleting the last time leaves no alarm.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button2).performClick();
        OfflineManagerTest.idle(1);
        assertEquals(0, nextAlarm());
    }

    @Test
    public void alarmStartsTheRunAndArmsTheNextOneAlsoAfterReboot() throws Exception {
        // One channel is chosen so the run started by the alarm has something to download.
        OfflineManagerTest.choose(cr, "news");
        // enableOffline turns the schedule on and arms its alarm; the scheduled alarm is captured
        // to replay its intent.
        ScheduleFragment.enableOffline(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();

        // The receiver is called directly with the intent saved in the alarm's PendingIntent, as
        // AlarmManager would deliver it, and must start a run.
        new OfflineAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertTrue(OfflineManager.isStarted());
        // Handling the alarm also arms the next 16:00 alarm before the run ends.
        assertEquals(next(16, 0), nextAlarm());
        OfflineManagerTest.awaitRunEnd();
        assertTrue(OfflineManager.isFinished());

        // A reboot drops the alarm; the boot broadcast, which the schedule turned on, sets it
        // again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        // Cancelling the alarm stands for the reboot that drops it; BootReceiver must then set it
        // again from the stored schedule.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(next(16, 0), nextAlarm());
    }
}
