/*
 * Buckets the device's portrait width into fixed screen and column widths, stored in static
 * fields, and builds drawable path strings from them.
 */
package com.qihoo360.reader.cache;

import android.content.Context;

import com.qihoo360.reader.util.LogUtils;

public class DisplayConfig {
    public static int maxHeight = 1280;
    public static int screenWidth = 480;

    public static int columnWidth = 320;
    public static int padding = 80;

    /**
     * Field initializers run before the constructor body, so this copies screenWidth as it stood
     * before the buckets below were applied.
     */
    private int bitmapWidth = screenWidth;

    private static DisplayConfig instance = null;

    public static DisplayConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayConfig(context);
        }
        return instance;
    }

    /**
     * For example, a width of 720 falls in the last bucket and gives screenWidth 800 and
     * columnWidth 540; exactly 540 gives 540 and 320.
     */
    private DisplayConfig(Context context) {
        int width = LogUtils.getPortraitWidth(context);
        if (width < 480) {
            screenWidth = 320;
            columnWidth = 240;
        } else if (width >= 480 && width < 540) {
            screenWidth = 480;
            columnWidth = 320;
        } else if (width == 540) {
            screenWidth = 540;
            columnWidth = 320;
        } else if (width > 540) {
            screenWidth = 800;
            columnWidth = 540;
        }
    }

    public String getDrawablePath(Context context) {
        return "/dr/" + bitmapWidth + "_" + maxHeight + "_" + padding;
    }

    public String getDefaultDrawablePath(Context context) {
        // With the defaults this yields "/dr/480_1280_80".
        return "/dr/" + screenWidth + "_" + maxHeight + "_" + padding;
    }
}
