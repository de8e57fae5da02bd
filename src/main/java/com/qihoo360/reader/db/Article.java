/*
 * Holds one article's row values, builds articles through ArticleProvider and CachedArticle, and
 * leaves marking read, detail loading and cancelling to subclasses. sync always passes force =
 * false to syncInternal.
 */
package com.qihoo360.reader.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.reader.data.ArticleProvider;
import com.qihoo360.reader.db.channel.CachedArticle;
import com.qihoo360.reader.store.LoadListener;

public abstract class Article {
	public int id;
	public String channel;
	public long contentId;
	public String title;
	public String description;
	public String images;
	public String tags;
	public long pubDate;
	public String link;
	public String author;
	public int read;
	public int star;
	public long starDate;
	public boolean headerRow;
	public boolean downloaded;	
	public int offlined;
	public int sort;
	
	public Article() {
		downloaded = false;
	}
	
	public static Article load(ContentResolver cr, int articleId) {
		return ArticleProvider.queryArticle(cr, articleId);
	}

	public static Article fromCursor(Cursor cursor) {
		return CachedArticle.fromCursorFull(cursor);
	}
	
	public static Article fromCursorLite(Cursor cursor) {
		return CachedArticle.fromCursorBrief(cursor);
	}

	public abstract void markRead(ContentResolver cr);
	protected abstract int syncInternal(ContentResolver cr, LoadListener listener, boolean force);
	public abstract void cancelLoad();
	
	public void sync(ContentResolver cr, LoadListener listener) {
		syncInternal(cr, listener, false);
	}
	
	/**
	 * images is split on ';'. The first entry that is neither empty nor "*" and splits on "||"
	 * into at least two parts gives back its first part. For example, "*;a.jpg||x" gives "a.jpg".
	 * An entry without "||" is skipped, and if nothing matches the result is null.
	 */
	public String getFirstImageUrl() {
		if (!TextUtils.isEmpty(images)) {
			String[] imgs = images.split(";");
			if (imgs != null && imgs.length > 0) {
				for (String img : imgs) {
					if (!TextUtils.isEmpty(img) && !img.equals("*")) {
						String[] parts = img.split("\\|\\|");
						if (parts != null && parts.length >= 2) {
							return parts[0];
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Any positive offlined value counts as offlined; zero or a negative value does not.
	 */
	public boolean isOfflined() {
		return offlined > 0;
	}
}
