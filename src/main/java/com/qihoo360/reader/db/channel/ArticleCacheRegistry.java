/*
 * Builds, at most once per process, the map from channel key to ArticleCache that the rest of the
 * app reads through caches. init is synchronized and returns at once when caches is set. A failed
 * asset read leaves caches null, so a later call tries again. The channels of all categories are
 * flattened into one map in catalogue order, and each one is given a subscriptions row before it
 * is registered.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;
import android.content.Context;

import com.qihoo360.reader.ReaderApplication;
import com.qihoo360.reader.db.ChannelArticles;
import com.qihoo360.reader.db.EntryResponse;
import com.qihoo360.reader.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The channels the app offers, read from the catalogue asset channels.json (in the category list
 * format). A channel without a subscriptions row gets one, so it shows as a tab.
 */
public class ArticleCacheRegistry {
    /**
     * Null until init succeeds; after that it maps channel keys to their ArticleCache in catalogue
     * order.
     */
    public static Map caches = null;

    public static synchronized void init() {
        if (caches != null) {
            return;
        }
        Context context = ReaderApplication.getContext();
        EntryResponse catalogue;
        try {
            // The parse result is cast to EntryResponse, and its entries to ChannelArticles and
            // ArticleCache. A catalogue of another shape throws ClassCastException, which this
            // method does not catch.
            catalogue = (EntryResponse) new CategoryListParser().parse(readAsset(context, "channels.json"));
        } catch (IOException e) {
            LogUtils.logError(ArticleCacheRegistry.class, LogUtils.stackTraceToString(e));
            return;
        }
        // LinkedHashMap keeps catalogue order. A duplicate key replaces the earlier cache but
        // keeps the position of its first appearance.
        Map<String, ArticleCache> registry = new LinkedHashMap<String, ArticleCache>();
        ContentResolver resolver = context.getContentResolver();
        for (Object category : catalogue.getEntries()) {
            for (Object item : ((ChannelArticles) category).getArticles()) {
                ArticleCache cache = (ArticleCache) item;
                registry.put(cache.key, cache);
                if (cache.getInfo(resolver) == null) {
                    cache.createRecord(resolver);
                }
            }
        }
        // Assigned only after every row has been checked or created, so a non-null caches means
        // the whole catalogue was registered.
        caches = registry;
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are collected first and decoded as UTF-8 at the end, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The asset stream is closed even when a read throws.
            in.close();
        }
    }
}
