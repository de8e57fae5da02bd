/*
 * Forms the shared base of background loads for one channel's articles. loadFromUrl fetches text
 * through the cache with the static shared parser and turns it into a ChannelResponse. applyResult
 * then merges that response into the provider: it reorders entries, assigns sort positions,
 * inserts or updates rows, and records the first and last ids, the count and the top-entry ids.
 * dispatchResult clears the global busy flag and turns an integer result code into a SyncListener
 * callback, unless the task was cancelled. Subclasses supply the background work and its code.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.qihoo360.reader.cache.ImageFileCache;
import com.qihoo360.reader.data.ArticleOfflineUpdater;
import com.qihoo360.reader.data.ArticleProvider;
import com.qihoo360.reader.data.ArticleStarUpdater;
import com.qihoo360.reader.db.ChannelResponse;
import com.qihoo360.reader.db.ChannelStore;
import com.qihoo360.reader.parse.JsonParser;
import com.qihoo360.reader.store.SyncListener;
import com.qihoo360.reader.ui.view.ImageItem;
import com.qihoo360.reader.util.AsyncTaskBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class ArticleLoadTask extends AsyncTaskBase {

    protected ContentResolver resolver = null;
    protected ArticleCache cache = null;
    protected SyncListener callback = null;

    protected long firstId = -1;
    protected long lastId = -1;

    /**
     * Content ids of the response's top entries. It stays null when a response has none.
     */
    protected long[] extraIds = null;

    protected int limit = -1;
    protected int total = -1;

    protected boolean offline = false;
    protected boolean isFirst = true;
    protected boolean cacheAll = false;

    public ArticleLoadTask(ContentResolver resolver, ArticleCache cache,
                           SyncListener callback, int limit,
                           boolean isFirst, boolean cacheAll) {

        this.resolver = resolver;
        this.cache = cache;
        this.callback = callback;
        this.limit = limit;
        this.isFirst = isFirst;
        this.cacheAll = cacheAll;
    }

    // orders entries: top entries first, then entries with images, then the rest
    private void sortEntries(ChannelResponse response,
                             List<?> entries) {

        List<CachedArticle> hasImages = new ArrayList<CachedArticle>();
        List<CachedArticle> noImages = new ArrayList<CachedArticle>();

        List<CachedArticle> topItems = new ArrayList<CachedArticle>();
        List<Long> topIds = new ArrayList<Long>();

        List<CachedArticle> tmpEntries = (List<CachedArticle>)entries;

        for (CachedArticle value : tmpEntries) {
            if (!TextUtils.isEmpty(value.images)) {
                // An entry counts as having images whenever its images string is non-empty, even
                // if no image file is cached for it.
                hasImages.add(value);
            } else {
                noImages.add(value);
            }
        }

        entries.clear();

        // When the server sends top entries, they lead the list and the channel's fetch time is
        // refreshed. Otherwise one regular entry with a cached image is promoted to the top.
        if (response.topEntries != null && response.topEntries.size() > 0) {
            // insert top entries first
            for (CachedArticle item : (List<CachedArticle>)response.topEntries) {
                topItems.add(item);
                topIds.add(item.contentId);
            }

            ChannelDao channel = (ChannelDao)cache.getInfo(resolver);
            if (channel != null) {
                channel.updateFetchTime(resolver, System.currentTimeMillis());
            }
        } else {

            CachedArticle biggestImageValue = null;
            long biggestArea = 0;

            for (CachedArticle item : hasImages) {
                // find biggest image in this page
                ImageItem image = ImageFileCache.findCachedImage(item.images);
                if (image != null) {

                    // Only images whose index/count ratio lies strictly between 0.5 and 2 qualify,
                    // and the largest product wins. For example, index 400 and count 300 give a
                    // ratio of 1.33 and a product of 120000.
                    float ratio = (float)image.index / (float)image.count;
                    if (ratio > 0.5 && ratio < 2.0) {
                        long area = image.index * image.count;
                        if (area > biggestArea) {
                            biggestImageValue = item;
                            biggestArea = area;
                        }
                    }
                }

            }

            if (biggestImageValue != null) { // insert one top entry
                topItems.add(biggestImageValue);
                topIds.add(biggestImageValue.contentId);
                // Removed so that the promoted entry is not added a second time among the image
                // entries.
                hasImages.remove(biggestImageValue);
            }
        }

        // insert top entries first
        for (CachedArticle item : topItems) {
            ((List<CachedArticle>)entries).add(item);
        }

        // insert entries with images
        for (CachedArticle item : hasImages) {
            // Top entries may also appear among the regular entries; these checks keep each id in
            // the list only once.
            if (!topIds.contains(item.contentId)) { // 过滤掉已经存在的
                ((List<CachedArticle>)entries).add(item);
            }
        }

        // insert no images entries
        for (CachedArticle item : noImages) {
            if (!topIds.contains(item.contentId)) { // 过滤掉已经存在的
                ((List<CachedArticle>)entries).add(item);
            }
        }
    }

    private JsonParser defaultGetter() {
        if (ArticleCache.getter == null) {
            ArticleCache.getter = new TextParser();
        }

        return ArticleCache.getter;
    }

    /**
     * Throws for an empty URL. Returns null when nothing is fetched. Passes !isFirst to the
     * parser, so older pages are parsed differently from the newest one.
     */
    protected ChannelResponse loadFromUrl(String url) {

        if (TextUtils.isEmpty(url))
            throw new IllegalArgumentException("url is empty");

        JsonParser getter = defaultGetter();
        String text = cache.fetchValue(url, getter);

        if (!TextUtils.isEmpty(text)) {
            ChannelResponse response =
                (ChannelResponse)((ChannelParser)defaultGetter()).parseChannel(text, !isFirst);

            return response;
        }

        return null;
    }

    /**
     * Releases the parser that every task shares, then cancels this task and allows its thread to
     * be interrupted.
     */
    public void stop() {
        defaultGetter().release();
        cancel(true);
    }

    /**
     * Returns the number of new rows inserted.
     */
    protected synchronized int applyResult(ChannelResponse response, boolean prepend) {
        // The response must have at least one entry, because entries.get(0) throws on an empty
        // list. The first and last ids are taken here, before sortEntries reorders the list.
        List<?> entries = response.getEntries();

        CachedArticle first = (CachedArticle)entries.get(0);
        CachedArticle last = (CachedArticle)entries.get(entries.size() - 1);

        firstId = first.contentId;
        lastId = last.contentId;

        total = entries.size();

        List<CachedArticle> topEntries = response.topEntries;

        if (topEntries != null && topEntries.size() != 0) {
            extraIds = new long[topEntries.size()];
            for (int i = 0; i < topEntries.size(); ++i) {
                extraIds[i] = topEntries.get(i).contentId;
            }
        }

        ArticleOfflineUpdater.updateOfflineRange(resolver, cache.key, firstId, lastId);

        // Existing rows are looked up over the same id range plus the top-entry ids, since top
        // entries can lie outside that range.
        Map<Long, CachedArticle> existEntries =
            ArticleProvider.queryExisting(resolver, cache.key, first.contentId, last.contentId, extraIds);

        // Rows carrying star flag 2 in this range get flag 1 in the loop below, and the fresh item
        // is marked starred so the write keeps the star.
        List<Long> favIds =
            ArticleStarUpdater.queryIdsWithFlag(resolver, cache.key, first.contentId, last.contentId, 2);

        sortEntries(response, entries);

        int indexOrSort = cache.positionOf(resolver, prepend, entries.size());
        int inserted = 0;

        for (CachedArticle item : (List<CachedArticle>)entries) {

            if (favIds.contains(item.contentId)) {
                ArticleStarUpdater.updateFlag(resolver, cache.key, item.contentId, 1);
                item.star = 1;
            }

            CachedArticle existValue = existEntries.get(item.contentId);
            if (existValue != null) {
                // An existing row keeps its stored sort, and the entries after it continue from
                // there. For example, a start of 70 with A new, B existing at 50 and C new gives
                // A=70, B=50, C=51.
                indexOrSort = existValue.sort;
            }

            item.sort = indexOrSort;
            item.channel = cache.key;

            Boolean downloaded = existValue != null ? existValue.downloaded : null;
            // New rows are inserted. Existing rows are updated only when not yet downloaded and
            // isFirst is false. Downloaded rows are never touched.
            if (downloaded == null) {
                ArticleProvider.insert(resolver, item);
                inserted++;
            } else if (!downloaded && !isFirst) {
                ArticleProvider.update(resolver, item);
            }

            ++indexOrSort;
        }
        return inserted;
    }

    /**
     * Clears busy even when there is no callback or the task was cancelled. Code 0 reports loaded
     * items, 1 reports progress 0, 2 reports finished, and any other value sends nothing.
     */
    protected void dispatchResult(Integer ret) {
        ChannelStore.busy = false;

        if (callback != null && !isCancelled()) {
            switch (ret) {
            case 0:
                callback.onItemsLoaded(firstId, lastId, total, extraIds, offline);
                break;
            case 1:
                callback.onProgress(0);
                break;
            case 2:
                callback.onFinished(offline);
                break;
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Cancelled tasks do not reach dispatchResult through onPostExecute, so busy is cleared
        // here instead.
        ChannelStore.busy = false;
    }

    @Override
    protected void onPostExecute(Object result) {
        dispatchResult((Integer)result);
    }

}
