package com.qihoo360.reader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayUtils {
    /**
     * Filled by the first getDisplayMetrics call and reused afterwards, whatever activity later
     * callers pass.
     */
    private static DisplayMetrics metrics = null;

    /**
     * This method converts device specific pixels to density independent
     * pixels.
     * 
     * @param px
     *            A value in px (pixels) unit. Which we need to convert into dp
     * @param activity
     *            The activity object, which is used to get display metrics
     * 
     * @return An int value to represent dp equivalent to px value
     */
    public static int pxToDp(Activity activity, float px) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        // Rounds half up for positive input: px 100 at density 1.5 gives 66.67 + 0.5, which
        // truncates to 67.
        return (int) (px / (metrics.density) + 0.5f);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     * 
     * @param dp
     *            A value in dp (density independent pixels) unit. Which we need
     *            to convert into pixels
     * @param activity
     *            the activity object, which is used to get display metrics
     * 
     * @return An int value to represent px equivalent to dp depending on
     *         device density
     */
    public static int dpToPx(Activity activity, float dp) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        // For example, dp 10 at density 1.5 gives 15.5, which truncates to 15.
        return (int) (dp * (metrics.density) + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        if (null == metrics) {
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);

        }
        return metrics;
    }

    /**
     * Takes milliseconds and drops any remainder under a second. Zero-valued parts are left out:
     * 3,725,000 ms gives 1小时2分5秒, and 60,000 ms gives 1分钟. Hours stay whole up to 59, and only 60
     * hours or more splits into days plus hours.
     */
    public static String formatDuration(long duration) {
        String retDuration = "";
        duration = duration / 1000;
        if (duration == 0) {
            retDuration = "不到1秒";
        } else if (duration < 60) {
            retDuration = duration + "秒";
        } else {
            long mSeconds = duration % 60;
            long mMinutes;
            long mHours;
            long mDays;

            if (mSeconds != 0) {
                retDuration = mSeconds + "秒";
            }
            duration = duration / 60;
            if (duration < 60) {
                retDuration = duration + "分钟" + retDuration;
            } else {
                mMinutes = duration % 60;
                if(mMinutes != 0) {
                    retDuration = mMinutes + "分" + retDuration;
                }
                duration = duration / 60;

                if (duration < 24) {
                    retDuration = duration + "小时" + retDuration;
                } else {
                    mHours = duration % 24;
                    if(mHours!=0) {
                        retDuration = mHours + "小时" + retDuration;
                    }
                    mDays = duration/24;
                    retDuration = mDays+"天" + retDuration;
                }
            }
        }
        return retDuration;
    }

    /**
     * Shows one truncated unit only: 90,000 ms gives 1分钟, and anything under 1,000 ms gives an
     * empty string.
     */
    public static String formatDurationShort(long duration) {
        String retDuration = "";
        duration = duration / 1000;
        if(duration == 0) {
            retDuration = "";
        }
        else if(duration < 60) {
            retDuration = duration + "秒";
        }
        else {
            duration = duration / 60;
            if(duration < 60) {
                retDuration = duration + "分钟";
            }
            else {
                duration = duration / 60;
                if(duration < 24) {
                    retDuration = duration + "小时";
                }
                else {
                    retDuration = duration / 24 + "天";
                }
            }
        }

        return retDuration;
    }

    /**
     * 格式化时间.
     * 
     * @param updateTime
     *            最后更新时间
     * @return 时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeDate(final long updateTime) {
        // Both sides are divided by milliseconds per day before subtracting, so the difference
        // counts whole days by epoch (UTC) day boundaries, not by elapsed 24-hour spans.
        long time = System.currentTimeMillis() / (1000 * 3600 * 24) - updateTime
                / (1000 * 3600 * 24);
        String retDate = null;
        // 3 days back or more gets a fixed label with no clock time. 0 to 2 days back gets a day
        // word plus HH:mm; a time ahead of today counts as today.
        if (time >= 3) {
            retDate = "3天之前";
        } else {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            if (time == 2) {
                retDate = "前天";
            } else if (time == 1) {
                retDate = "昨天";
            } else if (time <= 0) {
                retDate = "今天";
            }
            retDate += " " + df.format(new Date(updateTime));
        }
        return retDate;
    }

    /**
     * Only a FrameLayout root gets the mask, added as its last child so it draws on top. The id
     * check stops repeated calls from stacking masks.
     */
    public static void addNightMask(Context context, View rootview) {
        if (rootview instanceof FrameLayout) {
            if(rootview.findViewById(R.id.night_mask) == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.rd_night_mask, null);
                ((FrameLayout)rootview).addView(view);
            }
        }
    }

    /**
     * Roots that are not FrameLayouts, or that have no mask, are left unchanged.
     */
    public static void removeNightMask(Context context, View rootview) {
        if (rootview instanceof FrameLayout) {
            View view = rootview.findViewById(R.id.night_mask);
            if(view != null) {
                ((FrameLayout)rootview).removeView(view);
            }
        }
    }
}
