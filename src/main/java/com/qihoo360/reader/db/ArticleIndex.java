/*
 * Keeps per-channel index state: counts, sync and modification times, and a byte payload. The
 * constructor sets the defaults, and subclasses do the loading, saving and deleting through a
 * ContentResolver. getChannelStore resolves the store with ChannelStore.getStore, using the
 * channel string.
 */
package com.qihoo360.reader.db;

import android.content.ContentResolver;

import java.util.ArrayList;

public abstract class ArticleIndex {

	public int id;
	public boolean offline;
	public int state;
	public String channel;
	public String title;
	public String photoUrl;

	public int pageSize;
	public int newCount;
	public long offlineCount;
	public double sortFloat;

	public int imageVersion;
	public long subscribeTime;
	public long offlineTime;
	public long newestImageContentId;
	public long oldestContentId;
	public long syncTime;
	public long lastModified;
	public boolean enabled;
	public byte[] data;
	
	public ArticleIndex() {
		state = 0;
		channel = "";
		title = "";
		photoUrl = "";
		imageVersion = 0;
		subscribeTime = 0L;
		offlineTime = 0L;
		newestImageContentId = 0L;
		oldestContentId = 0L;
		syncTime = 0L;
		enabled = true;
		data = null;
	}
	
	/**
	 * Returns the first id in getIdList order that is smaller than articleId, not the largest such
	 * id. For example, [9, 7, 3] with articleId 8 gives 7. If getIdList throws, the stack trace is
	 * printed and the call acts as if the list were empty. When nothing matches, the result is 0.
	 */
	public long findPreviousId(long articleId) {
		ArrayList list = null;
		try {
			list = getIdList();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (list != null) {			
			for (Object item : list) {
				// Every element must be a Long, or this cast throws.
				Long id = (Long) item;
				if (id < articleId) {
					return id;
				}
			}
		}
		
		return 0;
	}

	public ChannelStore getChannelStore() {
		return ChannelStore.getStore(channel);
	}
	
	public abstract void load(ContentResolver cr);
	public abstract void saveNewCount(ContentResolver cr, int count);
	public abstract void saveOldestContentId(ContentResolver cr, long contentId);
	
	public long getSyncTime() {
		return syncTime;
	}

	public abstract void markSynced(ContentResolver cr, long newFetchTime);

	public long getLastModified() {
		return lastModified;
	}

	public abstract void setNewCount(ContentResolver cr, long count);
	public abstract ArrayList getIdList();
	public abstract void deleteBefore(ContentResolver cr, long contentId);
	public abstract void deleteAfter(ContentResolver cr, long lastArticleId);
}
