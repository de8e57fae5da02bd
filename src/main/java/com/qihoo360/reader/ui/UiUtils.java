/*
 * Static helpers for the reader screens: reading the current screen orientation, showing one
 * shared toast, offering article or image share dialogs, checking for old platform levels and
 * telling whether this app's task is in front. On platform level 7 or lower, where isOldSdk() is
 * true, the share dialogs are replaced by a plain ShareUtil.share call.
 */
package com.qihoo360.reader.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.qihoo.common.ShareUtil;
import com.qihoo.dialog.context.ContextDialog;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.util.LogUtils;

import java.util.List;

public class UiUtils {
    /**
     * One toast, reused by showToast and showToastRes and created on first use from the
     * application context, so a new message replaces the text of the last one.
     */
    private static Toast toast = null;
    private static int toastCount = 0;


    /**
     * Combines the display rotation with the screen's aspect to pick an ActivityInfo orientation
     * constant; width greater than height counts as landscape.
     */
    public static int getScreenOrientation(Activity activity) {
        int orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int tempOrientation = -99;
        if (width > height) {
            //横屏
            if (orientation == Surface.ROTATION_270 || orientation == Surface.ROTATION_180) {
                tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                tempOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            //竖屏
            if (orientation == Surface.ROTATION_180 || orientation == Surface.ROTATION_90) {
                tempOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        if (tempOrientation == -99) {
            tempOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return tempOrientation;
    }

    /**
     * Resource-id variant of showToast; both build the toast the same way.
     */
    public static void showToastRes(int resid) {
        if (toast == null) {
            toast = new Toast(ReaderApplication.getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            LayoutInflater inflater = (LayoutInflater) ReaderApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.transient_notification, null);
            toast.setView(v);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
        }
        toast.setText(resid);
        toast.show();
    }

    /**
     * Returns without sharing when recipients is null. An empty list shares with a null recipient;
     * otherwise the first entry is used.
     */
    public static final void shareArticle(final Activity act, final Article article,
                                          final String recipient, final String subject, List recipients) {
        if (recipients == null) {
            return;
        }

        String rec = null;
        if (recipients.size() != 0) {
            rec = (String) recipients.get(0);
        }

        // Used only on the old-platform path; the dialog path builds its texts in
        // ShareTextCallback.
        final String shareText = "HI ,我正在使用SampleReader（安卓版http://browser.example），看到一篇不错内容分享给你。\n\n【" + article.title + "】\n\n" + article.link + "\n\n" + article.description.replaceAll("\n", "\n\n").replaceAll("<img>", "");

        if (isOldSdk()) {
            ShareUtil.share(act, shareText, rec);
        } else {

            // Offers only the weibo and other targets, which ShareTextCallback maps back by label
            // resource id.
            ContextDialog dialog = new ContextDialog(act);
            dialog.setListener(new ShareTextCallback(article, act, rec, recipients));
            dialog.addItem(R.string.share_dialog_title, R.drawable.rd_share_weibo_drawable, null);
            dialog.addItem(R.string.share_others, R.drawable.rd_share_other_drawable, null);
            dialog.show();
        }

    }

    public static final void shareImage(final Activity activity,
                                        final String file, final String desc) {
        // The tips resource is cast to String, so it must hold unstyled text.
        final String shareText = (String) activity.getText(R.string.rd_share_image_tips);
        if (isOldSdk()) {
            ShareUtil.share(activity, shareText, file);
        } else {
            ContextDialog dialog = new ContextDialog(activity);
            dialog.setListener(new ShareImageCallback(desc, activity, file, shareText));
            dialog.addItem(R.string.share_dialog_title, R.drawable.rd_share_weibo_drawable, null);
            dialog.addItem(R.string.share_others, R.drawable.rd_share_other_drawable, null);
            dialog.show();
        }
    }

    public static void showToast(String text) {
        if (toast == null) {
            toast = new Toast(ReaderApplication.getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            LayoutInflater inflater = (LayoutInflater) ReaderApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.transient_notification, null);
            toast.setView(v);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
        }
        toast.setText(text);
        toast.show();
    }

    public final static boolean isOldSdk() {
        String sdkVersion = Build.VERSION.SDK;
        boolean isOld = false;
        try {
            // SDK is a string: "7" gives true, "8" gives false, and a non-numeric value is logged
            // and gives false.
            isOld = Integer.parseInt(sdkVersion) <= 7;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isOld;
    }

    /**
     * 程序是否在前台运行
     */
    public static boolean isAppInForeground(Activity act) {
        String packageName = act.getPackageName();
        ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the topmost task; if none is listed, the result is false.
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        if (rti.size() > 0) {
            LogUtils.logDebug("info", "---------------包名-----------" + rti.get(0).topActivity.getPackageName() + "-----package name:" + packageName);
            // Compares package names, so any activity of this app on top counts as foreground.
            if (packageName.equals(rti.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
