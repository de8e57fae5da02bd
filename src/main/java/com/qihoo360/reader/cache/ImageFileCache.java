/*
 * Static helpers for the on-disk image cache. They re-render decoded images as opaque RGB_565,
 * build GET requests with 20 second timeouts, and write byte arrays to files. They also trim a
 * directory by deleting its oldest entries and look up a cached full-size image from a
 * semicolon-separated metadata string. The only shared state is lastFailureTime, which rate-limits
 * the write-error toast.
 */
package com.qihoo360.reader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.reader.ui.view.ImageItem;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.Md5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageFileCache {
    /**
     * Time in milliseconds of the last write-error toast; -1 means none has been shown yet.
     */
    private static long lastFailureTime = -1;

    /**
     * Returns null for null or empty bytes, bytes that do not decode, a zero-size image, or a
     * failure while drawing.
     */
    public static Bitmap decodeToRgb565(byte[] bytes) {
        Bitmap result = null;
        if (bytes != null && bytes.length > 0) {
            Bitmap srcBitmap = BitmapDecoder.decodeBytes(bytes, 0, bytes.length);
            // A failed decode yields width 0, which skips the drawing block and returns null.
            int width = srcBitmap == null ? 0 : srcBitmap.getWidth();
            int height = srcBitmap == null ? 0 : srcBitmap.getHeight();
            if (width > 0 && height > 0) {
                try {
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                    Canvas canvas = new Canvas(result);

                    // RGB_565 has no alpha channel, so the canvas is filled white first and
                    // transparent source pixels end up white instead of black.
                    canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(srcBitmap, 0, 0, paint);
                } catch (Exception e) {
                    LogUtils.logError(ImageFileCache.class, LogUtils.stackTraceToString(e));
                    result = null;
                }
            }
        }
        return result;
    }

    public static void trimArticleImageCache() {
        TrimArticleImagesTask task = new TrimArticleImagesTask();
        task.execute();
    }

    /**
     * Reads only the dimensions, without allocating pixels, and stores the width in index and the
     * height in count.
     */
    private static void readImageBounds(ImageItem item) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.path, opt);
        item.index = opt.outWidth;
        item.count = opt.outHeight;
    }

    public static HttpUriRequest createGetRequest(String url) {
        // Only spaces are escaped; every other character is passed to HttpGet unchanged.
        url = url.replace(" ", "%20");
        HttpGet httpGet = new HttpGet(url);
        HttpParams p = new BasicHttpParams();
        int timeOut = 20 * 1000;
        HttpConnectionParams.setConnectionTimeout(p, timeOut);
        HttpConnectionParams.setSoTimeout(p, timeOut);
        httpGet.setParams(p);
        return httpGet;
    }

    /**
     * Does nothing when given a plain file. Subdirectories are emptied first, so the final delete
     * of f can succeed.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
            f.delete();
        }
    }

    public static void trimDirectory(String dir, int triggerSize, int expectSize) {
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    ArrayList<File> list = new ArrayList<File>(files.length);
                    long totalSize = 0;
                    for (File child : files) {
                        // .nomedia is left out of both the size total and the deletion list, so it
                        // is never removed.
                        if (!child.getName().equals(".nomedia")) {
                            if (child.isDirectory()) {
                                totalSize += directorySize(child);
                                list.add(child);
                            } else {
                                totalSize += child.length();
                                list.add(child);
                            }
                        }
                    }
                    // Trimming starts only when the total is strictly above triggerSize. It then
                    // deletes oldest-first until the total is at or below expectSize. For example,
                    // with a 32 MiB trigger, an 8 MiB target and 40 MiB present, old entries are
                    // removed until 8 MiB or less remains.
                    if (totalSize > triggerSize) {
                        try {
                            // LastModifiedComparator sorts in ascending modification time, so the
                            // oldest entries come first.
                            Collections.sort(list, new LastModifiedComparator());
                            for (File child : list) {
                                if (child.isDirectory()) {
                                    totalSize -= directorySize(child);
                                    deleteRecursively(child);
                                } else {
                                    totalSize -= child.length();
                                    child.delete();
                                }
                                if (totalSize <= expectSize) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums file lengths recursively. A plain file passed in directly counts as 0.
     */
    public static long directorySize(File file) {
        long fileLength = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                if (child.isDirectory()) {
                    fileLength += directorySize(child);
                } else {
                    fileLength += child.length();
                }
            }
        }
        return fileLength;
    }

    public static boolean saveBytesToFile(Context context, String path, byte[] bytes) {
        boolean result = false;
        // Returns false without touching the disk for a null context, an empty path or empty
        // bytes.
        if (context != null && !TextUtils.isEmpty(path) && bytes != null && bytes.length > 0) {
            try {
                // Opening with append set to false overwrites any existing file. The buffer is
                // sized to the data, so it is written in one pass.
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path, false), bytes.length);
                out.write(bytes);
                out.flush();
                out.close();
                result = true;
            } catch (Exception e) {
                LogUtils.logError(ImageFileCache.class, LogUtils.stackTraceToString(e));
                long currentTime = System.currentTimeMillis();
                // The toast is shown at most once per 60 seconds. For example, failures at 0 s, 30
                // s and 61 s show it at 0 s and 61 s only.
                if (lastFailureTime <= 0 || (currentTime - lastFailureTime) > 60000) {
                    ShowWriteErrorRunnable r = new ShowWriteErrorRunnable();
                    // The toast is posted to the main looper so it is shown on the UI thread,
                    // whatever thread the write ran on.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(r);
                    lastFailureTime = currentTime;
                }
            }
        }
        return result;
    }

    /**
     * Expects entries like "u||size:640*480", separated by ";"; empty and "*" entries are skipped.
     * Only the first entry with at least two "||" parts is used. If its full-size file exists, the
     * real bounds are read from disk; otherwise 640 and 480 are parsed into index and count.
     * Returns null only when splitting yields no pieces, for example content made only of
     * semicolons. Otherwise the item may have unset fields.
     */
    public static ImageItem findCachedImage(String content) {
        ImageItem result = null;
        String[] allImages = content.split(";");
        if (allImages != null && allImages.length != 0) {
            result = new ImageItem();
            for (String tmpUrl : allImages) {
                if (!TextUtils.isEmpty(tmpUrl) && !tmpUrl.equals("*")) {
                    String tmpImages[] = tmpUrl.split("\\|\\|");
                    if (tmpImages != null && tmpImages.length >= 2) {
                        result.title = tmpImages[0];
                        result.path = getFullSizeImagePath(tmpImages[0]);
                        if (new File(result.path).exists()) {
                            // true then use this image
                            readImageBounds(result);
                            break;
                        } else {
                            try {
                                String[] sizeCount = tmpImages[1].split("\\*");
                                if (sizeCount != null && sizeCount.length >= 2) {
                                    // Strips the five characters of "size:" without checking that
                                    // they are present.
                                    result.index = Integer.valueOf(sizeCount[0].substring("size:".length()));
                                    // Drops one trailing carriage return so Integer.valueOf can
                                    // parse the height.
                                    if (sizeCount[1].charAt(sizeCount[1].length() - 1) == '\r') {
                                        sizeCount[1] = sizeCount[1].substring(0, sizeCount[1].length() - 1);
                                    }
                                    result.count = Integer.valueOf(sizeCount[1]);
                                    break;
                                }
                            } catch (Exception e) {
                                LogUtils.logError(ImageFileCache.class, LogUtils.stackTraceToString(e));
                                // On a parse failure the loop still stops at this entry, and any
                                // index already set is kept.
                                break;
                            }
                        }// end of path exists
                    }// end of split exists
                }// end of empty url
            }// end of for each
        } // end of images exists
        return result;
    }

    private static String getFullSizeImagePath(String url) {
        // The file name is Md5Util.md5String of the URL plus ".jpg", so the same URL always maps
        // to the same path.
        return "/sdcard/360reader/images/full_size_images/" + Md5Util.md5String(url) + ".jpg";
    }
}
