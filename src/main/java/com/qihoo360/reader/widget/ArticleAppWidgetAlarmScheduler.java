package com.qihoo360.reader.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 管理widget自动切换的定时器.
 * 
 */
public class ArticleAppWidgetAlarmScheduler {
    
    private static AlarmManager alarmManager;
    private static PendingIntent switchNowIntent;

    /**
     * 更新锁屏界面的自动更新状态.
     * 
     * @param context {@link Context}
     */
    public static void updateAlarmState(Context context) {
        if (WidgetPrefs.hasWidgets()) {
            enableAlarm(context);
        } else {
            disableAlarm(context);
        }
    }

    /**
     * 打开锁屏界面自动刷新.
     * 
     * @param context {@link Context}
     */
    public static void enableAlarm(Context context) {
        ComponentName component = new ComponentName(context, ArticleAppWidgetAlarmReceiver.class);
        // 激活组件
        context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        getAlarmManager(context).setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000 * 5,
                getSwitchNowIntent(context));
    }

    /**
     * 取消锁屏界面的自动刷新.
     * 
     * @param context {@link Context}
     */
    public static void disableAlarm(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        ComponentName component = new ComponentName(context, ArticleAppWidgetAlarmReceiver.class);
        // 组件保持启用, 只取消定时器
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // cancel matches by the cached PendingIntent's action and component, so enable and disable
        // must keep using getSwitchNowIntent.
        getAlarmManager(context).cancel(getSwitchNowIntent(context));
    }

    /**
     * Get alarm manager.
     * 
     * @param context {@link Context}
     * @return alarm manager {@link AlarmManager}
     */
    private static AlarmManager getAlarmManager(Context context) {
        // Cached statically from the first context passed in.
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    /**
     * get switch pending intent.
     * 
     * @param context {@link Context}
     * @return {@link PendingIntent}
     */
    private static PendingIntent getSwitchNowIntent(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Built once with request code 0 (immutable on SDK 31+); later calls return the same
        // instance whatever context is passed.
        if (switchNowIntent == null) {
            Intent intent = new Intent(context, ArticleAppWidgetAlarmReceiver.class);
            intent.setAction("com.qihoo360.reader.widget.ArticleAppWidgetAlarmReceiver_Switch_Now");
            switchNowIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
        }
        return switchNowIntent;
    }
}
