/*
 * Groups small helpers: link-enabled rich text, a response prefix check, portrait width,
 * stack-trace text, logging gated by ReaderConfig.DEBUG, a version-change check and a file copy.
 * Every logging overload ends in one of the two String-tag methods. A Class tag becomes its simple
 * name, and format args go through String.format first.
 */
package com.qihoo360.reader.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.qihoo360.reader.ReaderConfig;
import com.qihoo360.reader.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {
    /**
     * Passes the listener and text to RichTextBuilder.applyLinks. If the result is Spannable, it
     * gives the TextView LinkMovementMethod so links respond to taps. It returns the text without
     * setting it on the view.
     */
    public static CharSequence applyRichText(Context context, CharSequence text, int color, int size, LinkListener listener, TextView textView) {
        CharSequence spannable = RichTextBuilder.applyLinks(listener, text);
        if (spannable instanceof Spannable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return spannable;
    }

    /**
     * True only for a non-empty string that starts with {"response". For example, {"response":1}
     * passes, but the same body with a leading space fails.
     */
    public static boolean isValidResponse(String response) {
        boolean result = true;
        if(TextUtils.isEmpty(response) || !response.startsWith("{\"response\"")) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the width the screen has when held upright. In landscape at 1280x800, orientation is
     * not portrait, so heightPixels, 800, is returned.
     */
    public static int getPortraitWidth(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if(resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = width;
        }
        else {
            result = height;
        }
        return result;
    }

    /**
     * printStackTrace writes the full trace, causes included, into the StringWriter, and the whole
     * text comes back as one multi-line string.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter, true);
        throwable.printStackTrace(writer);
        writer.flush();
        stringWriter.flush();
        return stringWriter.toString();
    }

    public static void logError(Class tag, String msg) {
        String className = tag.getSimpleName();
        logError(className, msg);
    }

    /**
     * The message is formatted before the DEBUG check, so String.format runs, and can throw on a
     * bad format, even when nothing is logged.
     */
    public static void logError(Class tag, String format, Object... args) {
        String className = tag.getSimpleName();
        String msg = String.format(format, args);
        logError(className, msg);
    }

    /**
     * Every log call ends here and prints nothing unless ReaderConfig.DEBUG is set.
     */
    public static void logError(String tag, String msg) {
        if (ReaderConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void logError(String tag, String format, Object... args) {
        String msg = String.format(format, args);
        logError(tag, msg);
    }

    public static void logDebug(Class tag, String msg) {
        String className = tag.getSimpleName();
        logDebug(className, msg);
    }

    /**
     * As with logError, formatting happens whether or not DEBUG is set.
     */
    public static void logDebug(Class tag, String format, Object... args) {
        String className = tag.getSimpleName();
        String msg = String.format(format, args);
        logDebug(className, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (ReaderConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void logDebug(String tag, String format, Object... args) {
        String msg = String.format(format, args);
        logDebug(tag, msg);
    }

    /**
     * True whenever the saved version code differs from the current one, for an upgrade or a
     * downgrade alike.
     */
    public static boolean hasVersionChanged(Context context) {
        int savedVersionCode = AppSettings.getSavedVersionCode();
        int versionCode = AppSettings.getCurrentVersionCode();
        if (versionCode != savedVersionCode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites dst with the contents of src. It returns false when src does not exist or when
     * any step throws, and logs the exception in that case.
     */
    public static boolean copyFile(String src, String dst) {
        boolean result = false;
        try {
            File file = new File(src);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(src);
                FileOutputStream out = new FileOutputStream(dst, false);
                byte[] block = new byte[4098];
                int len = -1;
                // Copies 4098 bytes at a time until read reports end of stream with -1. result is
                // set to true only after both streams are closed.
                while ((len = in.read(block)) > 0) {
                    out.write(block, 0, len);
                }
                in.close();
                out.close();
                result = true;
            }
        } catch (Exception e) {
            logError(LogUtils.class, stackTraceToString(e));
        }
        return result;
    }
}
