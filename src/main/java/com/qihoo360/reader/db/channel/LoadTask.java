/*
 * Background load of one article's details. It builds a channel URL from the article's channel and
 * contentId, then fetches and parses it with the article's own parser. If the first entry has the
 * same contentId, it copies the detail fields and writes them through ArticleProvider.
 * onPostExecute passes the result to the LoadListener, and both completion and cancellation clear
 * article.loadTask.
 */
package com.qihoo360.reader.db.channel;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.qihoo360.reader.UrlBuilder;
import com.qihoo360.reader.data.ArticleProvider;
import com.qihoo360.reader.db.ChannelResponse;
import com.qihoo360.reader.store.LoadListener;
import com.qihoo360.reader.util.AsyncTaskBase;
import com.qihoo360.reader.util.LogUtils;

import java.util.List;

class LoadTask extends AsyncTaskBase {
	protected ContentResolver resolver;
	protected CachedArticle article;
	protected LoadListener listener;
	
	// failure reason: 1 = no matching data, 2 = cancelled
	protected int failReason = 0;
	
	public LoadTask(ContentResolver resolver, CachedArticle article, LoadListener listener) {
		this.resolver = resolver;
		this.article = article;
		this.listener = listener;
	}
	
	/**
	 * Aborts the shared parser first, then cancels the task with interruption allowed.
	 */
	public void cancelLoad() {
		
		article.getParser().abort();
		cancel(true);
	}
	
	/**
	 * 0 calls onDone and 1 calls onFailed with failReason. Nothing is reported after cancellation,
	 * but loadTask is cleared either way.
	 */
	protected void notifyResult(Integer result) {
		if (listener != null && !isCancelled()) {
			switch (result) {
			case 0:
				listener.onDone();
				break;
				
			case 1:
				listener.onFailed(failReason);
				break;

			default:
				break;
			}
		}
		
		article.loadTask = null;
	}
	
	// returns 0 when the article details were loaded, 1 otherwise
	protected  Integer fetchAndCompare(Integer... params) {
		int result;
		
		String url = buildUrl();
		LogUtils.logDebug(getClass(), 
				"doInBackground() >> sinceId = %d; url = %s", 
				Long.valueOf(article.contentId), url);
		
		ChannelResponse cr = fetchResponse(url);
		// Cancellation takes priority over any data that came back and is reported with
		// failReason = 2.
		if (isCancelled()) {
			result = 1;
			failReason = 2;
		}
		else {
			if (cr == null || !cr.hasEntries()) {
				result = 1;
				failReason = 1;
			}
			else {
				List list = cr.getEntries();
				if (list != null && list.size() >= 1) {
					CachedArticle ca = (CachedArticle) list.get(0);
					// Only an exact contentId match counts. A different or null first entry fails
					// with reason 1.
					if (ca != null && ca.contentId == article.contentId) {
						article.description = ca.description;
						article.images = ca.images;
						article.link = ca.link;
						article.author = ca.author;
						// downloaded comes from the parser, which parse sets to true.
						article.downloaded = ca.downloaded;
						
						ArticleProvider.updateArticleDetail(resolver, article);
						result = 0;
					}
					else {
						result = 1;
						failReason = 1;
					}
				}
				else {
					result = 1;
					failReason = 1;
				}
			}
		}
		
		return result;
	}
	
	private ChannelResponse fetchResponse(String url) {
		if (!TextUtils.isEmpty(url)) {
			String s = article.getParser().fetch(url);
			if (!TextUtils.isEmpty(s)) {
				return (ChannelResponse) article.getParser().parse(s);
			}
		}
		return null;
	}
	
	private String buildUrl() {
		return UrlBuilder.buildChannelUrl(article.channel, article.contentId, 1, 0L, -1L);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchAndCompare((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {		
		notifyResult((Integer) result);
	}
	
	@Override
	protected void onCancelled() {
		article.loadTask = null;
	}
}
