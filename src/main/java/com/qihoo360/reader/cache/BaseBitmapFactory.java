/*
 * A three-tier image loader whose subclasses supply decoding, display and the busy test. load
 * skips a URL that is already pending and hands the work to a shared two-thread pool. fetch tries
 * memory first, then the disk file named by getCachePath, then an HTTP GET whose bytes are saved
 * to disk and decoded. The result is posted to the main thread.
 */
package com.qihoo360.reader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.Md5Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL: from a memory cache, else from the disk cache file, else from the network
 * (saving the bytes to the disk cache). A load shows its bitmap in the view whose tag still holds
 * the URL, and then sets the tag to "LOADED".
 */
public abstract class BaseBitmapFactory implements ImageLoader {
    /**
     * Counted in entries, not bytes: the 41st entry evicts the least recently used bitmap.
     */
    private static final int MEMORY_CACHE_SIZE = 40;
    /**
     * Static, so all instances share the same two download threads, and at most two fetches run at
     * once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> requested = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Access order (true) makes get move an entry to the end, so removeEldestEntry drops the least
     * recently used one. Because even get changes the order, every access locks on cache.
     */
    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MEMORY_CACHE_SIZE;
        }
    };

    protected BaseBitmapFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BaseBitmapFactory getInstance(Context context) {
        return ArticleListBitmapFactory.getInstance(context);
    }

    public static String getCachePath(String url) {
        // Named by the MD5 of the URL, so the same URL always maps to the same file.
        return "/sdcard/360reader/images/articles/" + Md5Util.md5String(url) + ".jpg";
    }

    protected abstract Bitmap decodeBytes(byte[] bytes, int maxWidth, int maxHeight);

    protected abstract Bitmap decodeFile(String path, int maxWidth, int maxHeight);

    protected abstract void showBitmap(Bitmap bitmap, ImageView view);

    /**
     * While true, loads wait before they go to the network.
     */
    protected abstract boolean isBusy();

    @Override
    public Bitmap getCached(String url) {
        synchronized (cache) {
            return cache.get(url);
        }
    }

    public Bitmap getCachedBitmap(String url) {
        return getCached(url);
    }

    /**
     * True while a load of url is under way.
     */
    public boolean isRequested(String url) {
        return requested.contains(url);
    }

    /**
     * The bitmap from the memory cache or the disk cache, or null when neither has it.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = getCached(url);
        String path = getCachePath(url);
        // A file that decodes to null (not an image, or out of memory) is not cached, and the
        // caller gets null.
        if (bitmap == null && new File(path).exists()) {
            bitmap = decodeFile(path, DisplayConfig.columnWidth, DisplayConfig.maxHeight);
            remember(url, bitmap);
        }
        return bitmap;
    }

    private void remember(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (cache) {
                cache.put(url, bitmap);
            }
        }
    }

    @Override
    public void load(final String url, final View view) {
        // add returns false when the URL is already pending. A second view asking for the same URL
        // is then ignored, and only the view from the first call can receive the bitmap.
        if (!requested.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                // Removed before posting, so a new load of the URL can start while this result
                // still waits on the main thread.
                requested.remove(url);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result when the view has since been rebound to another
                            // URL. Once shown, the "LOADED" tag stops any later result for the
                            // same URL from being applied again.
                            if (url.equals(view.getTag()) && view instanceof ImageView) {
                                showBitmap(bitmap, (ImageView) view);
                                view.setTag("LOADED");
                            }
                        }
                    });
                }
            }
        });
    }

    private Bitmap fetch(String url) {
        Bitmap bitmap = getBitmap(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // Polls every 200 ms while the subclass reports busy. An interruption lands in the
            // catch below and returns null.
            while (isBusy()) {
                Thread.sleep(200);
            }
            HttpResponse response = new DefaultHttpClient().execute(ImageFileCache.createGetRequest(url));
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                if (bytes != null && bytes.length > 0) {
                    String path = getCachePath(url);
                    new File(path).getParentFile().mkdirs();
                    ImageFileCache.saveBytesToFile(context, path, bytes);
                    bitmap = decodeBytes(bytes, DisplayConfig.columnWidth, DisplayConfig.maxHeight);
                    remember(url, bitmap);
                }
            }
        } catch (Exception e) {
            // Any network, file or decoding failure is logged and yields null, so nothing is shown
            // and the URL can be requested again.
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        }
        return bitmap;
    }
}
