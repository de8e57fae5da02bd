/*
 * Concrete article filled from database cursors or parsed JSON, whose details load through a
 * LoadTask. syncInternal does nothing for an article that is already downloaded. Otherwise it runs
 * the task inline when forced or in the background when not, and LoadTask clears loadTask when it
 * finishes or is cancelled. Each instance creates its own ChannelParser on first use, and markRead
 * writes through ArticleProvider only when read actually changes.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.qihoo360.reader.data.ArticleProvider;
import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.parse.JsonParser;
import com.qihoo360.reader.store.LoadListener;

public class CachedArticle extends Article {

	/**
	 * Set by syncInternal and cleared by LoadTask or cancelLoad. It is package-private so that
	 * LoadTask can reset it.
	 */
	LoadTask loadTask;

	private JsonParser parser = null;

	public CachedArticle() {
		loadTask = null;
	}
	
	/**
	 * Created once and reused, so LoadTask's fetch, parse and abort all reach the same parser
	 * instance.
	 */
	final JsonParser getParser() {
		if (parser == null) {
			parser = new ChannelParser();
		}
		return parser;
	}

	/**
	 * Copies each known column that is present in the current row. A column missing from the
	 * projection (index -1) leaves its field at the default. A null cursor gives null, and the
	 * cursor must already sit on a row or the getters throw.
	 */
	public static CachedArticle fromCursorFull(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		int columnIndex;
		CachedArticle article = new CachedArticle();

		columnIndex = cursor.getColumnIndex("_id");
		if (columnIndex >= 0) {
			article.id = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("channel");
		if (columnIndex >= 0) {
			article.channel = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("content_id");
		if (columnIndex >= 0) {
			article.contentId = cursor.getLong(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("title");
		if (columnIndex >= 0) {
			article.title = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("description");
		if (columnIndex >= 0) {
			article.description = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("images");
		if (columnIndex >= 0) {
			article.images = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("tags");
		if (columnIndex >= 0) {
			article.tags = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("pub_date");
		if (columnIndex >= 0) {
			article.pubDate = cursor.getLong(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("link");
		if (columnIndex >= 0) {
			article.link = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("author");
		if (columnIndex >= 0) {
			article.author = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("read");
		if (columnIndex >= 0) {
			article.read = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("star");
		if (columnIndex >= 0) {
			article.star = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("stardate");
		if (columnIndex >= 0) {
			article.starDate = cursor.getLong(columnIndex);
		}

		// isdownloaded and is_header are stored as ints, and only the value 1 becomes true. For
		// example, 2 gives false.
		columnIndex = cursor.getColumnIndex("isdownloaded");
		if (columnIndex >= 0) {
			article.downloaded = cursor.getInt(columnIndex) == 1;
		}

		columnIndex = cursor.getColumnIndex("isofflined");
		if (columnIndex >= 0) {
			article.offlined = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("is_header");
		if (columnIndex >= 0) {
			article.headerRow = cursor.getInt(columnIndex) == 1;
		}

		columnIndex = cursor.getColumnIndex("sort");
		if (columnIndex >= 0) {
			article.sort = cursor.getInt(columnIndex);
		}

		return article;
	}

	/**
	 * Reads a subset of columns. It leaves out description, tags, link, star, stardate,
	 * isdownloaded and is_header, so downloaded stays false and those fields stay null or zero.
	 */
	public static CachedArticle fromCursorBrief(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		int columnIndex;
		CachedArticle article = new CachedArticle();

		columnIndex = cursor.getColumnIndex("_id");
		if (columnIndex >= 0) {
			article.id = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("channel");
		if (columnIndex >= 0) {
			article.channel = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("content_id");
		if (columnIndex >= 0) {
			article.contentId = cursor.getLong(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("title");
		if (columnIndex >= 0) {
			article.title = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("images");
		if (columnIndex >= 0) {
			article.images = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("pub_date");
		if (columnIndex >= 0) {
			article.pubDate = cursor.getLong(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("read");
		if (columnIndex >= 0) {
			article.read = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("author");
		if (columnIndex >= 0) {
			article.author = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("isofflined");
		if (columnIndex >= 0) {
			article.offlined = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("sort");
		if (columnIndex >= 0) {
			article.sort = cursor.getInt(columnIndex);
		}

		return article;
	}

	/**
	 * 同步新闻文章的详细信息
	 */
	@Override
	protected int syncInternal(ContentResolver cr, LoadListener listener,
			boolean force) {
		// Returns 1 when the article is already downloaded, and 0 once a background load has
		// started. For force it returns whatever runSynchronously gives back, cast to Integer.
		int result = 0;

		if (downloaded) {
			result = 1;
		} else {
			// A new task replaces the loadTask reference; any earlier task is not cancelled here.
			loadTask = new LoadTask(cr, this, listener);
			if (force) {
				result = (Integer) loadTask.runSynchronously((Object[]) new Integer[0]);
			} else {
				// On this path result stays 0, and the outcome reaches the listener only through
				// onPostExecute.
				loadTask.execute(new Integer[0]);
			}
		}

		return result;
	}

	@Override
	public void markRead(ContentResolver cr) {
		updateRead(cr, 1);
	}

	@Override
	public void cancelLoad() {
		// Only a RUNNING task is cancelled and dropped; a pending or finished task keeps its
		// reference.
		if (loadTask != null) {
			if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancelLoad();
				loadTask = null;
			}
		}
	}
	
	/**
	 * Skips the write when the value is unchanged, so repeated markRead calls send only one
	 * update. The row is matched by channel and contentId, not by id.
	 */
	void updateRead(ContentResolver cr, int read) {
		if (this.read != read) {
			this.read = read;
			ContentValues values = new ContentValues();
			values.put("read", Integer.valueOf(read));
			ArticleProvider.updateArticle(cr, channel, contentId, values);
		}
	}
}
