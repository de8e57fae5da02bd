/*
 * Static helpers for the article reader. The image helpers parse an image field made of
 * ";"-separated entries, each holding parts joined by "||", where an optional second part reads
 * "size:W*H". Other helpers format an article body as HTML and a timestamp as relative Chinese
 * text, load a view's tagged image through an ImageLoader, broadcast article-list refresh results,
 * and save JPEG snapshots into the app cache directory. The URL, image and snapshot helpers each
 * lock a separate private monitor, so callers of different helpers do not block one another. The
 * offline-channel list is process-wide static state and takes no lock.
 */
package com.qihoo360.reader.ui.articles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.reader.cache.ImageLoader;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.db.channel.ArticleCache;
import com.qihoo360.reader.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ArticleHelper {

    /**
     * Suffixes used by formatTime by index: 0 means seconds ago, 1 minutes ago, 2 hours ago.
     */
    public static final String[] TIME_UNITS = new String[]{
            "秒前", "分钟前", "小时前"
    };

    /**
     * Raw list created lazily by addOffline, so it stays null until the first ArticleCache channel
     * is added; isOffline and removeOffline both treat null as empty. Adding the same channel
     * twice stores it twice, and removeOffline removes only one occurrence.
     */
    private static List offlineChannels = null;

    /**
     * Zero-length arrays serve only as monitor objects for the synchronized blocks below.
     */
    private static byte[] cacheLock;
    private static byte[] urlLock;
    private static byte[] sizeLock;
    private static byte[] imageLock;
    private static Byte[] snapshotLock;

    static {
        cacheLock = new byte[0];
        urlLock = new byte[0];
        sizeLock = new byte[0];
        imageLock = new byte[0];
        snapshotLock = new Byte[0];
    }

    /**
     * Only builds the path inside the app's private cache directory; the file itself is not
     * created here.
     */
    public static final File cacheFile(Context context, String fileName) {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir, fileName);
    }

    /**
     * Example: for "a.jpg||size:100*100;b.jpg||size:300*200", a.jpg fails the 200 minimum, while
     * b.jpg passes with 300 and 200 and a ratio of 1.5, which lies between 0.5 and 2.0, so "b.jpg"
     * is returned. Entries with no size part are never chosen, and null is returned when nothing
     * matches.
     */
    public static final String firstImageUrl(String url) {
        return pickUrl(url, true, 200, 2.0f, 0.5f);
    }

    /**
     * Skips empty entries and entries equal to "*". When first is false it returns the first part
     * of the first usable entry, with no size check. Otherwise it returns the first entry whose
     * width and height are both at least thresholdWidth and whose width/height ratio lies strictly
     * between the two ratio bounds. The ratio test is waived when either bound is 0 or when
     * thresholdRatio is below thresholdMinRatio.
     */
    static final String pickUrl(String url, boolean first, int thresholdWidth, float thresholdRatio, float thresholdMinRatio) {
        synchronized (sizeLock) {
            String pickedUrl = null;
            if (!TextUtils.isEmpty(url)) {
                String singleUrls[] = url.split(";");
                if (null != singleUrls && singleUrls.length != 0) {
                    for (String singleUrl : singleUrls) {
                        if (!TextUtils.isEmpty(singleUrl) && !singleUrl.equals("*")) {
                            String split[] = singleUrl.split("\\|\\|");
                            if (split != null && split.length != 0) {
                                if (!first) {
                                    pickedUrl = split[0];
                                    break;
                                }

                                boolean sizeMatched = false;
                                boolean ratioMatched = false;

                                String imageUrl = split[0];
                                String size = null;
                                if (split.length >= 2) {
                                    size = split[1];
                                }

                                if (!TextUtils.isEmpty(size)) {
                                    // The five-character "size:" prefix is cut off by length
                                    // without being checked; the rest is split on '*' and must
                                    // yield exactly two numbers.
                                    String widthAndHeight[] = size.substring("size:".length()).split("\\*");
                                    if (null != widthAndHeight && widthAndHeight.length == 2) {
                                        // A width or height that is not a number is logged, and
                                        // the loop moves on to the next entry.
                                        try {
                                            int width = Integer.parseInt(widthAndHeight[0]);
                                            int height = Integer.parseInt(widthAndHeight[1]);
                                            if (width >= thresholdWidth && height >= thresholdWidth) {
                                                sizeMatched = true;
                                            }

                                            if (thresholdRatio != 0f && thresholdMinRatio != 0f && thresholdRatio >= thresholdMinRatio) {
                                                // Both bounds are exclusive, so a 400*200 image with
                                                // a ratio of exactly 2.0 is rejected by
                                                // firstImageUrl.
                                                if (width / (float) height < thresholdRatio && width / (float) height > thresholdMinRatio) {
                                                    ratioMatched = true;
                                                }
                                            } else {
                                                ratioMatched = true;
                                            }

                                            if (sizeMatched && ratioMatched) {
                                                pickedUrl = imageUrl;
                                                break;
                                            }
                                        } catch (Exception e) {
                                            LogUtils.logError(ArticleHelper.class, LogUtils.stackTraceToString(e));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return pickedUrl;
        }
    }

    /**
     * Unlike pickUrl, it does not skip empty or "*" entries: it takes the first part of the first
     * entry whatever it holds, so ";a.jpg" yields an empty string. It returns null only when url
     * is null.
     */
    public static final String firstUrl(String url) {
        synchronized (urlLock) {
            LogUtils.logDebug("debug", "URLS: " + url);
            String firstUrl = null;
            if (null != url) {
                String singleUrls[] = url.split(";");
                if (singleUrls != null && singleUrls.length != 0) {
                    String singleUrl = singleUrls[0];
                    LogUtils.logDebug("debug", "tmp_URL: " + singleUrl);
                    String split[] = singleUrl.split("\\|\\|");
                    if (split != null && split.length != 0) {
                        firstUrl = split[0];
                        LogUtils.logDebug("debug", "URL: " + firstUrl);
                    }
                }
            }

            return firstUrl;
        }
    }

    /**
     * Collects the first part of every entry that also carries a second part, so entries without
     * size information are left out. It returns null, never an empty list, when the article is
     * null, has no images, or no entry qualifies.
     */
    public static List<String> imageUrls(Article article) {
        List<String> imageUrls = null;

        if (null != article) {
            if (!TextUtils.isEmpty(article.images)) {
                List<String> tmpUrls = new ArrayList<String>();

                String singleUrls[] = article.images.split(";");
                if (singleUrls != null && singleUrls.length > 0) {
                    for (String singleUrl : singleUrls) {
                        if (!TextUtils.isEmpty(singleUrl) && !singleUrl.equals("*")) {
                            String split[] = singleUrl.split("\\|\\|");
                            if (split != null && split.length >= 2) {
                                tmpUrls.add(split[0]);
                            }
                        }
                    }
                }

                if (tmpUrls.size() != 0) {
                    imageUrls = tmpUrls;
                }
            }
        }

        return imageUrls;
    }

    public static String formatBody(String body) {
        StringBuilder sb = new StringBuilder();
        String tmpBody = body.replaceAll("[\n]", "<br/>");
        String[] bodys = tmpBody.split("\\<br\\/\\>");
        for (int i = 0; i < bodys.length; i++) {
            if (!TextUtils.isEmpty(bodys[i].trim())) {
                sb.append(bodys[i] + (i + 1 < bodys.length ? "<br/><br/>　　" : "<br/>"));
            }
        }

        return "　　" + sb.toString();
    }

    /**
     * The view's tag carries either the URL still to be shown or the marker "LOADED". On a cache
     * hit the bitmap is set and the tag switched to "LOADED", but only for an ImageView. On a miss
     * the view is handed to iLoader.load. A tag that is not a String throws ClassCastException.
     */
    public static final void loadImage(Context context, ImageLoader iLoader, View imageView) {
        synchronized (imageLock) {
            if (null != imageView.getTag()) {
                String currentUrl = (String) imageView.getTag();
                if (!currentUrl.equals("LOADED")) {
                    LogUtils.logDebug("watch", "URL: " + currentUrl);

                    Bitmap b = iLoader.getCached(currentUrl);
                    if (b == null) {
                        iLoader.load(currentUrl, imageView);
                    } else {
                        if (imageView instanceof ImageView) {
                            ((ImageView) imageView).setImageBitmap(b);
                            imageView.setTag("LOADED");
                        }
                    }
                }
            }
        }
    }

    /**
     * Receivers read the channel key, the result code, the deleted and offline flags, and, only
     * when what is 0, the count extra. channel must be non-null.
     */
    public static void sendRefreshBroadcast(Context context, ChannelStore channel, int what, boolean isDeletedFeed, int count, boolean fromOffline) {
        Intent intent = new Intent("broadcast_need_refresh_article_list");
        intent.putExtra("channel", channel.key);
        intent.putExtra("result", what);
        intent.putExtra("is_deleted", isDeletedFeed);
        intent.putExtra("from_offline", fromOffline);
        if (what == 0) {
            intent.putExtra("count", count);
        }
        context.sendBroadcast(intent);
    }

    /**
     * 将图片快照以JPEG保存到缓存目录
     */
    public static boolean saveSnapshot(Context context, Bitmap bitmap, String fileName) {
        // The result is true only after the JPEG bytes are written to fileName plus ".jpeg" in the
        // cache directory and both streams are closed; any Throwable leaves it false. A null
        // bitmap is only logged.
        boolean success = false;
        synchronized (snapshotLock) {
            if (null != bitmap) {
                LogUtils.logDebug("snaphelper", "----------- width: " + bitmap.getWidth() + " | height: " + bitmap.getHeight());
                File picPath = ArticleHelper.cacheFile(context, fileName + ".jpeg");

                FileOutputStream fos = null;
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    // Quality 20 of 100. The whole image is encoded in memory before the output
                    // file is opened, so a failed compression creates no file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                    baos.flush();

                    fos = new FileOutputStream(picPath);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();
                    baos.close();
                    success = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // These closes cover the failure path; on success the streams were already
                    // closed in the try block.
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != baos) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                LogUtils.logDebug("snaphelper", "----------- bitmap is null");
            }
        }

        return success;
    }

    /**
     * Compares the input with the current time field by field in the local time zone. A different
     * month, year or day gives "year-month-day" with no zero padding. The same hour and minute
     * give a count of seconds. A time equal to the current one to the second returns null.
     */
    public static final String formatTime(long milliSeconds) {
        String timeDisplay = null;
        Date inputTime = new Date(milliSeconds);
        Date currentTime = new Date();
        if (inputTime == null || currentTime == null) {
            timeDisplay = "";
        } else if (inputTime.getYear() != currentTime.getYear() || inputTime.getMonth() != currentTime.getMonth()) {
            timeDisplay = new String((inputTime.getYear() + 1900) + "-" + (inputTime.getMonth() + 1) + "-" + inputTime.getDate());
        } else if (inputTime.getDate() != currentTime.getDate()) {
            timeDisplay = new String((inputTime.getYear() + 1900) + "-" + (inputTime.getMonth() + 1) + "-" + inputTime.getDate());
        } else if (inputTime.getHours() != currentTime.getHours()) {
            // Wraps around 24 hours. A gap of more than one hour shows whole hours; a gap of one
            // hour falls through to a minute count.
            int hour = currentTime.getHours() - inputTime.getHours();
            if (hour < 0) {
                hour += 24;
            }
            if (hour > 1) {
                timeDisplay = new String(hour + TIME_UNITS[2]);
            } else {
                // The 60 is added because the hour has just rolled over. Input 10:50 with now
                // 11:20 gives 20 + 60 - 50 = 30 minutes; input 10:10 with now 11:20 gives 70,
                // which is shown as 1 hour.
                int minute = currentTime.getMinutes() + 60 - inputTime.getMinutes();
                if (minute >= 60) {
                    timeDisplay = new String(1 + TIME_UNITS[2]);
                } else {
                    timeDisplay = new String(minute + TIME_UNITS[1]);
                }
            }

        } else if (inputTime.getMinutes() != currentTime.getMinutes()) {
            int minute = currentTime.getMinutes() - inputTime.getMinutes();
            timeDisplay = new String(minute + TIME_UNITS[1]);
        } else if (inputTime.getSeconds() != currentTime.getSeconds()) {
            int seconds = currentTime.getSeconds() - inputTime.getSeconds();
            timeDisplay = new String(seconds + TIME_UNITS[0]);
        }

        return timeDisplay;
    }

    /**
     * 是否离线
     */
    public static boolean isOffline(ChannelStore channel) {
        // Membership is decided by the list's contains, that is, by ChannelStore equality.
        return offlineChannels != null && offlineChannels.contains(channel);
    }

    /**
     * Only ArticleCache instances are recorded; any other channel is ignored without notice. There
     * is no duplicate check.
     */
    public static void addOffline(ChannelStore channel) {
        if (channel != null && channel instanceof ArticleCache) {
            if (offlineChannels == null) {
                offlineChannels = new ArrayList();
            }
            offlineChannels.add(channel);
            LogUtils.logDebug("offlineLis", "------- Channel <"+channel.name+"> is added -------");
        }
    }

    public static void removeOffline(ChannelStore channel) {
        if (channel != null && offlineChannels != null && offlineChannels.contains(channel)) {
            offlineChannels.remove(channel);
            LogUtils.logDebug("offlineLis", "------- Channel <"+channel.name+"> is removed -------");
        }
    }

}
