package com.qihoo360.reader.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.store.SyncListener;
import com.qihoo360.reader.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏配置.
 * 
 */
public class WidgetPrefs {
    static boolean loading = false;

    /**
     * 锁屏数据库KEY.
     * 
     * @param widgetId int
     */
    static final String getPreferenceKey(int widgetId) {
        return "article_widget_" + widgetId;
    }

    /**
     * 获取widgetId列表.
     * 
     * @return widgetId列表
     */
    public static List getWidgetIds() {
        List widgetIds = new ArrayList<Object>();
        String data = AppSettings.getPreferences().getString("article_widget_allkeys", "");
        if (!"".equals(data)) {
            String[] ids = data.split(":");
            for (String string : ids) {
                widgetIds.add(Integer.valueOf(string));
            }
        }
        return widgetIds;
    }

    /**
     * 保存当前自动刷新.
     * 
     * @param resolver {@link ContentResolver}
     * @param currentChannel {@link ChannelStore}
     * @param widgetId int
     * @param index int
     */
    public static void saveWidgetIndex(ContentResolver resolver, ChannelStore currentChannel, int widgetId, int index) {
        registerWidgetId(widgetId);
        if (currentChannel != null) {
            int length = currentChannel.countAll(resolver);
            // The index wraps to 0 past 4, past the stored count, or when nothing is stored. For
            // example, with 3 articles an index of 3 becomes 0. With no channel, the index is
            // stored unchecked.
            if (index >= 5 || index >= length || length <= 0) {
                index = 0;
            }
        }
        SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
        editor.putInt(getPreferenceKey(widgetId), index);
        editor.commit();
    }

    /**
     * 自动更新文章.
     * 
     * @param listener {@link SyncListener}
     * @param resolver {@link ContentResolver}
     */
    public static void refreshArticles(ContentResolver resolver, ChannelStore currentChannel, SyncListener listener) {
        if (currentChannel != null && NetUtil.isNetworkAvailable()) {
            // mark as loading
            loading = true;
            // update last refresh timestamp
            AppSettings.setLastRefreshTime(System.currentTimeMillis());
            // Ids are captured now; widgets added later are not reset by this refresh's callback.
            List widgetIds = getWidgetIds();
            currentChannel.refreshAll(resolver, new ArticleRefreshCallback(listener, widgetIds, resolver,
                    currentChannel), true);
        }
    }

    /**
     * 删除一个widgetID.
     * 
     * @param context {@link Context}
     * @param widgetId int
     */
    public static void removeWidget(Context context, int widgetId) {
        // Removes the index key before unregistering, so registerWidgetId would add the id again
        // if saveWidgetIndex ran for it later.
        SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
        editor.remove(getPreferenceKey(widgetId));
        editor.commit();
        unregisterWidgetId(widgetId);
    }

    /**
     * 保存widgetId.
     * 
     * @param settings {@link SharedPreferences}
     * @param list widgetid
     */
    private static void saveWidgetIds(SharedPreferences settings, List list) {
        String joined = "";
        if (list.size() != 0) {
            StringBuilder widgetIds = new StringBuilder();
            for (Object object : list) {
                widgetIds.append(object).append(":");
            }
            joined = widgetIds.substring(0, widgetIds.length() - 1);
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("article_widget_allkeys", joined);
        editor.commit();
    }

    /**
     * 根据widgetID获得当前状态.
     * 
     * @param widgetId int
     * @return 锁屏持久化数据信息.
     */
    public static int getWidgetIndex(int widgetId) {
        SharedPreferences settings = AppSettings.getPreferences();
        // all channels share the same index
        return settings.getInt(getPreferenceKey(widgetId), 0);
    }

    /**
     * 获得当前数据库.
     * 
     * @return 锁屏数据库
     */
    public static ChannelStore getCurrentChannel() {        
        return ChannelStore.getStore("hots_apad");
    }

    /**
     * 注册桌面锁屏id.
     * 
     * @param widgetId widgetid
     */
    private static void registerWidgetId(int widgetId) {
        SharedPreferences settings = AppSettings.getPreferences();
        if (!settings.contains(getPreferenceKey(widgetId))) {
            List widgetIds = getWidgetIds();
            if (!widgetIds.contains(widgetId)) {
                widgetIds.add(widgetId);
            }
            saveWidgetIds(settings, widgetIds);
        }
    }

    /**
     * 锁屏是否正在加载.
     * 
     * @return true if widget is loading data.
     */
    public static boolean isLoading() {
        return loading;
    }

    /**
     * 反注册锁屏id.
     * 
     * @param widgetId int
     */
    private static void unregisterWidgetId(int widgetId) {
        List widgetIds = getWidgetIds();
        if (widgetIds.contains(widgetId)) {
            widgetIds.remove(Integer.valueOf(widgetId));
        }
        saveWidgetIds(AppSettings.getPreferences(), widgetIds);
    }

    /**
     * check widget whether exist on lock screen.
     * 
     * @return true if exist widget on lock screen
     */
    public static boolean hasWidgets() {
        SharedPreferences settings = AppSettings.getPreferences();
        return !"".equals(settings.getString("article_widget_allkeys", ""));
    }
}
