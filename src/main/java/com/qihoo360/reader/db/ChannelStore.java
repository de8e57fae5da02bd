/*
 * Abstract per-channel article store. getStore returns the instance from ArticleCache.forChannel,
 * and the public refresh methods pass fixed flags into refreshInternal or refreshRange. The static
 * busy flag is shared by all stores, and reset calls stop and then release.
 */
package com.qihoo360.reader.db;

import android.content.ContentResolver;
import android.database.Cursor;

import com.qihoo360.reader.db.channel.ArticleCache;
import com.qihoo360.reader.store.SyncListener;

public abstract class ChannelStore {
	public String key;
	public String url;
	public String title;
	public String cacheKey;
	public boolean loaded;
	public String name;
	public int pageIndex;
	public int version = -1;
	public boolean hidden;	
	
	/**
	 * One flag for every store and channel; isBusy only reads it.
	 */
	public static boolean busy = false;
	
	/**
	 * Synchronized on the class, so concurrent lookups run one at a time.
	 */
	public static synchronized ChannelStore getStore(String channel) {
		return ArticleCache.forChannel(channel);
	}
	
	/**
	 * pageIndex is passed as the id and showCacheOnly fills the forwardOrBackward slot. sync and
	 * filter are both false, so the call does not wait for the load.
	 */
	public void refreshPage(ContentResolver cr, SyncListener listener, int pageIndex, boolean showCacheOnly) {
		refreshInternal(cr, listener, false, pageIndex, showCacheOnly, false);
	}
	
	public abstract long lastUpdate(ContentResolver cr);
	
	public abstract boolean hasMore();
	
	public abstract ArticleIndex getInfo(ContentResolver cr);
	
	public boolean hasInfo(ContentResolver cr) {
		ArticleIndex idx = getInfo(cr);
		if (idx != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * A missing index is never fresh, and neither is lastModified 0. For example, a store modified
	 * 90 minutes ago gives 5,400,000 ms, which is within 7,200,000, so it is fresh. At 121 minutes
	 * it gives 7,260,000 ms and is not fresh.
	 */
	public boolean isFresh(ContentResolver cr) {
		ArticleIndex idx = getInfo(cr);
		if (idx != null) {
			long lastUpdate = idx.getLastModified();
			// fresh for two hours after the last update
			if (lastUpdate != 0
					&& System.currentTimeMillis() - lastUpdate <= 7200000L) {
				return true;
			}
		}
		return false;
	}
		
	public abstract Cursor queryPage(ContentResolver cr, int pageIndex);
	public abstract void stop();
	public abstract void release();
	public abstract int deleteAll(ContentResolver cr);
	public abstract int countAll(ContentResolver cr);
	public abstract int countRange(ContentResolver cr, long sinceId, long idMax);
		
	public Cursor queryFirstPage(ContentResolver cr) {
		return queryPage(cr, 0);
	}
	
	public Cursor queryAll(ContentResolver cr) {
		return queryLimited(cr, 0);
	}

	public abstract Cursor queryLimited(ContentResolver cr, int limit);
	
	public static boolean isBusy() {
		return busy;
	}
	
	/**
	 * stop runs before release.
	 */
	public void reset() {
		stop();
		release();
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * sync is true here, so the load runs at once and the returned int is its result code.
	 * refreshCount makes the same call from id 0 with filter false.
	 */
	public int refresh(ContentResolver cr, SyncListener listener, int id, boolean forwardOrBackward, 
			boolean filter) {
		return refreshInternal(cr, listener, true, id, forwardOrBackward, filter);
	}
	
	
	/**
	 * Same call as refreshPage at page 0: asynchronous, with filter false.
	 */
	public void refreshAll(ContentResolver cr, SyncListener listener, boolean forwardOrBackward) {
		refreshPage(cr, listener, 0, forwardOrBackward);
	}
	
	
	/**
	 * Goes through refreshRange rather than refreshInternal, starting from id 0.
	 */
	public void refreshAndNotify(ContentResolver cr, SyncListener listener, boolean forwardOrBackward) {
		refreshFrom(cr, listener, 0, forwardOrBackward);
	}
	
	public int refreshCount(ContentResolver cr, SyncListener listener, boolean forwardOrBackward) {
		return refreshInternal(cr, listener, true, 0, forwardOrBackward, false);
	}
	protected abstract int refreshInternal(ContentResolver cr, SyncListener listener, boolean sync, 
			int id, boolean forwardOrBackward, boolean filter);	
	
	
	/**
	 * id goes into the pageCount slot. sinceId 0, idMax -1 and sync false are fixed.
	 */
	public void refreshFrom(ContentResolver cr, SyncListener listener, int id,
			boolean forwardOrBackward) {
		refreshRange(cr, listener, false, 0L, -1L, id, forwardOrBackward);
	}
	protected abstract int refreshRange(ContentResolver cr, SyncListener listener, boolean sync, 
			long sinceId, long idMax, int pageCount, boolean forwardOrBackward);
}
