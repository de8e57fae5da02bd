/*
 * Draws each home-screen widget from the first five articles of the channel store and uses the
 * saved per-widget index to pick the article. An empty store shows a loading state and starts a
 * fetch, and WidgetLoadCallback redraws the widget when that fetch reports back. A missing image
 * is loaded through a WidgetImageView that is never displayed; its WidgetBitmapCallback calls
 * updateWidgetWithBitmap again with the loaded bitmap. The lifecycle callbacks start and stop the
 * switch alarm, and the alarm receiver moves the index forward and calls updateWidget.
 */
package com.qihoo360.reader.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.qihoo360.reader.ArticleAppWidgetClickReceiver;
import com.qihoo360.reader.BootReceiver;
import com.qihoo360.reader.R;
import com.qihoo360.reader.cache.ArticleListBitmapFactory;
import com.qihoo360.reader.cache.BitmapDecoder;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.ui.ChannelMainActivity;
import com.qihoo360.reader.ui.articles.ArticleHelper;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetUtil;
import com.qihoo.hip.StatisticsManager;
import com.qihoo.hip.UXKeys;

import java.util.List;

public class ArticleAppWidgetProvider extends AppWidgetProvider {

    /** 锁屏桌面更新文章以及展示图片. */
    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetID : appWidgetIds) {
            // Saves the current index again, which registers the id in the list that the alarm
            // receiver walks and resets the index to 0 if the store now holds fewer articles.
            WidgetPrefs.saveWidgetIndex(context.getContentResolver(), WidgetPrefs.getCurrentChannel(),
                    appWidgetID, WidgetPrefs.getWidgetIndex(appWidgetID));
            updateWidget(context, appWidgetManager, appWidgetID);
        }
    }

    /** widget被删除后移除其保存的状态 */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetID : appWidgetIds) {
            // Removes the widget's index key and its id from the list; once the list is empty,
            // WidgetPrefs.hasWidgets returns false.
            WidgetPrefs.removeWidget(context, appWidgetID);
        }
    }

    /** 在第一个widget启用时开启自动切换. */
    @Override
    public void onEnabled(Context context) {
        // Starts the repeating 5-second switch alarm that drives ArticleAppWidgetAlarmReceiver.
        ArticleAppWidgetAlarmScheduler.enableAlarm(context);
        BootReceiver.updateScheduleState(context, true, null);
        StatisticsManager.getInstance().addCount(UXKeys.KEY_4000002, 1);
    }

    @Override
    public void onDisabled(Context context) {
        // Cancels the switch alarm only; the receiver component stays enabled.
        ArticleAppWidgetAlarmScheduler.disableAlarm(context);
        BootReceiver.updateScheduleState(context, false, null);
    }

    /**
     * 手动刷新所有的锁屏界面.
     * 
     * @param context {@link Context}
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<Integer> ids = WidgetPrefs.getWidgetIds();
        for (Integer widgetId : ids) {
            // Redraws without moving the index, unlike the alarm receiver, which moves the index
            // forward first.
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    /**
     * 刷新锁屏桌面.
     * 
     * @param widgetId int
     * @param context {@link Context}
     * @param appWidgetManager {@link AppWidgetManager}
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // A null bitmap makes bindArticleViews use the image cache or start an image load.
        updateWidgetWithBitmap(context, appWidgetManager, widgetId, null);
    }

    /**
     * 刷新单个锁屏.
     * 
     * @param widgetId int
     * @param appWidgetManager {@link AppWidgetManager}
     * @param context {@link Context}
     * @param bitmap {@link Bitmap}
     */
    static void updateWidgetWithBitmap(Context context, AppWidgetManager appWidgetManager, int widgetId, Bitmap bitmap) {
        int index = WidgetPrefs.getWidgetIndex(widgetId);
        ChannelStore channel = WidgetPrefs.getCurrentChannel();

        // Without a store, nothing is pushed, so the widget keeps its previous views.
        if (channel == null) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.article_widget);
        // 库中是否已经有数据
        boolean isItemsExist = channel.countAll(context.getContentResolver()) != 0;

        if (!isItemsExist) { // no cache (first load)
            showLoadingState(context, appWidgetManager, widgetId, channel, views);
        } else {
            bindArticleViews(context, appWidgetManager, widgetId, bitmap, index, channel, views);
        }
        Intent intent = new Intent(context, ChannelMainActivity.class);
        // Extras are added only when articles exist, so the activity opens at the article the
        // widget is showing.
        if (isItemsExist) {
            intent.putExtra("channel", channel.key);
            intent.putExtra("list_position", index);
        }
        // 启动后 清除顶端所有activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using widgetId as the request code gives each widget its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not replace one widget's extras with another's.
        views.setOnClickPendingIntent(R.id.appwidget_stage, PendingIntent.getActivity(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0)));
        Intent clickIntent = new Intent(context, ArticleAppWidgetClickReceiver.class);
        clickIntent.setAction("action_refresh");
        // The refresh button is visible only after showLoadFailure; the article and loading views
        // both hide it.
        views.setOnClickPendingIntent(R.id.appwidget_refresh, PendingIntent.getBroadcast(context, widgetId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0)));
        // Everything set above reaches the widget only through this single push.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * 绑定文章到锁屏View上.
     * 
     * @param widgetId int
     * @param context {@link Context}
     * @param bitmap {@link Bitmap}
     * @param index int
     * @param views {@link RemoteViews}
     * @param channel {@link ChannelStore}
     * @param appWidgetManager {@link AppWidgetManager}
     */
    private static void bindArticleViews(Context context, AppWidgetManager appWidgetManager, int widgetId, Bitmap bitmap,
            int index, ChannelStore channel, RemoteViews views) {
        Article article = null;
        Cursor cursor = null;

        try {
            // Five rows match the five point indicators and the index limit of 5 in
            // saveWidgetIndex.
            cursor = channel.queryPage(context.getContentResolver(), 5);
            cursor.moveToPosition(index);
            article = Article.fromCursorLite(cursor);
            cursor.close();
        } catch (Exception e) {
            // Any failure while querying or reading leaves article null, so no article views are
            // set and the layout defaults are pushed.
            LogUtils.logError(ArticleAppWidgetProvider.class, LogUtils.stackTraceToString(e));
            article = null;
            if (cursor != null)
                cursor.close();
        }
        if (article != null) {
            views.setTextViewText(R.id.appwidget_text, article.title);
            views.setViewVisibility(R.id.appwidget_points, View.VISIBLE);
            // Indexes 0 to 4 light exactly one of the five points; any other value leaves the
            // points as the layout has them.
            switch (index) {
                case 0:
                    setPointIndicators(views, true, false, false, false, false);
                    break;
                case 1:
                    setPointIndicators(views, false, true, false, false, false);
                    break;
                case 2:
                    setPointIndicators(views, false, false, true, false, false);
                    break;
                case 3:
                    setPointIndicators(views, false, false, false, true, false);
                    break;
                case 4:
                    setPointIndicators(views, false, false, false, false, true);
                    break;
                default:
                    break;
            }
            views.setViewVisibility(R.id.appwidget_image, View.VISIBLE);
            views.setViewVisibility(R.id.appwidget_text, View.VISIBLE);
            views.setViewVisibility(R.id.appwidget_points, View.VISIBLE);
            views.setViewVisibility(R.id.appwidget_refresh, View.GONE);
            views.setViewVisibility(R.id.appwidget_other_status, View.GONE);
            // A bitmap is passed in only on the WidgetBitmapCallback path, after an image load
            // finishes.
            if (bitmap == null) {
                String url = article.getFirstImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    ArticleListBitmapFactory bitmapFactory = ArticleListBitmapFactory.getInstance(context);
                    Bitmap image = bitmapFactory.getCachedBitmap(url);
                    if (image != null) {
                        // A cached image is used at once, with no further redraw.
                        setWidgetImage(views, image);
                    } else {
                        // This view is never displayed; when the loader sets its bitmap, the
                        // callback redraws this widget with it, but only if the widget's index has
                        // not changed in the meantime.
                        WidgetImageView imageView = new WidgetImageView(context, new WidgetBitmapCallback(context,
                                appWidgetManager, widgetId));
                        imageView.setTag(url);
                        ArticleHelper.loadImage(context, ArticleListBitmapFactory.getInstance(context), imageView);
                        // show a loading hint while the image is not available
                        if (!bitmapFactory.isRequested(url)) {
                            views.setViewVisibility(R.id.appwidget_image, View.GONE);
                            views.setViewVisibility(R.id.appwidget_other_status, View.VISIBLE);
                            views.setTextViewText(R.id.appwidget_status_text, context
                                    .getString(R.string.article_widget_image_loading));
                        }
                    }
                } else {
                    // Articles without an image URL show a placeholder drawable.
                    views.setImageViewResource(R.id.appwidget_image, R.drawable.article_widget_no_image);
                }
            } else {
                setWidgetImage(views, bitmap);
            }
        }
    }

    /**
     * 显示锁屏界面加载.
     * 
     * @param widgetId int
     * @param context {@link Context}
     * @param channel {@link ChannelStore}
     * @param views {@link RemoteViews}
     * @param appWidgetManager {@link AppWidgetManager}
     */
    private static void showLoadingState(Context context, AppWidgetManager appWidgetManager, int widgetId,
            ChannelStore channel, RemoteViews views) {
        // Hides every article part and shows only the status area with a downloading image and
        // text.
        views.setViewVisibility(R.id.appwidget_image, View.GONE);
        views.setViewVisibility(R.id.appwidget_text, View.GONE);
        views.setViewVisibility(R.id.appwidget_points, View.GONE);
        views.setViewVisibility(R.id.appwidget_refresh, View.GONE);
        views.setViewVisibility(R.id.appwidget_other_status, View.VISIBLE);
        views.setImageViewResource(R.id.appwidget_status_image, R.drawable.article_widget_downloading);
        views.setTextViewText(R.id.appwidget_status_text, context.getString(R.string.article_widget_loading));
        // start load articles
        if (!NetUtil.isNetworkAvailable()) {
            // When offline, the widget goes straight to the failure state and its refresh button.
            showLoadFailure(context, views);
        } else {
            // The callback keeps this views object so it can show the failure state later;
            // refreshArticles does nothing when the network is unavailable.
            WidgetPrefs.refreshArticles(context.getContentResolver(), channel, new WidgetLoadCallback(context,
                    appWidgetManager, widgetId, views));
        }
    }

    /**
     * 设置锁屏的图片.
     * 
     * @param views {@link RemoteViews}
     * @param bitmap {@link Bitmap}
     */
    private static void setWidgetImage(RemoteViews views, Bitmap bitmap) {
        // The limit is 256 × 1000 = 256,000 pixels, so a 400×600 image (240,000) is set as is and
        // a 600×600 image (360,000) is scaled first, which keeps the bitmap sent through
        // RemoteViews smaller.
        if (bitmap.getHeight() * bitmap.getWidth() < 256 * 1000) {
            views.setImageViewBitmap(R.id.appwidget_image, bitmap);
        } else {
            views.setImageViewBitmap(R.id.appwidget_image, BitmapDecoder.scaleBitmap(bitmap, 400));
        }
    }

    /**
     * 自动切换锁屏时更新navi.
     * 
     * @param views {@link RemoteViews}
     * @param point1 boolean
     * @param point2 boolean
     * @param point3 boolean
     * @param point4 boolean
     * @param point5 boolean
     */
    private static void setPointIndicators(RemoteViews views, boolean point1, boolean point2, boolean point3,
            boolean point4, boolean point5) {
        // Each flag chooses the on or off drawable for its point.
        views.setImageViewResource(R.id.appwidget_point1, point1 ? R.drawable.article_widget_point_on
                : R.drawable.article_widget_point_off);
        views.setImageViewResource(R.id.appwidget_point2, point2 ? R.drawable.article_widget_point_on
                : R.drawable.article_widget_point_off);
        views.setImageViewResource(R.id.appwidget_point3, point3 ? R.drawable.article_widget_point_on
                : R.drawable.article_widget_point_off);
        views.setImageViewResource(R.id.appwidget_point4, point4 ? R.drawable.article_widget_point_on
                : R.drawable.article_widget_point_off);
        views.setImageViewResource(R.id.appwidget_point5, point5 ? R.drawable.article_widget_point_on
                : R.drawable.article_widget_point_off);
    }

    /**
     * 展示锁屏自动刷新错误时的事件.
     * 
     * @param context {@link Context}
     * @param views {@link RemoteViews}
     */
    static void showLoadFailure(Context context, RemoteViews views) {
        // Changes only the refresh button, status image and text. The status area must already be
        // visible, and the caller must push the views itself.
        views.setViewVisibility(R.id.appwidget_refresh, View.VISIBLE);
        views.setImageViewResource(R.id.appwidget_status_image, R.drawable.article_widget_error);
        views.setTextViewText(R.id.appwidget_status_text, context.getString(R.string.article_widget_loading_failure));
    }

}
