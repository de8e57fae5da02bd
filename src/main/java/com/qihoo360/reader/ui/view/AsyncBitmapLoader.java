/*
 * Downloads one gallery image in the background and hands it to its page once the gallery is at
 * rest. download may rewrite the URL, fetches it with a new HttpClient, decodes the body, and can
 * store the raw bytes in the file cache under the original url. display then does one of two
 * things: while the gallery scrolls or is busy, it parks the bitmap as a PendingBitmap; otherwise
 * it posts an ImageSetter to the UI thread, which checks the view's tag before drawing.
 */
package com.qihoo360.reader.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo360.reader.cache.BitmapDecoder;
import com.qihoo360.reader.cache.DisplayConfig;
import com.qihoo360.reader.cache.ImageFileCache;
import com.qihoo360.reader.util.AsyncTaskEx;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetworkState;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 异步加载/显示对应索引的图片
 *
 */
class AsyncBitmapLoader extends AsyncTaskEx<Void, Void, Bitmap> {
	final ImageGallaryPage holder;
	final String url;
	final ImageView imageView;

	AsyncBitmapLoader(ImageGallaryPage holder, final String url, final ImageView imageView) {
		this.holder = holder;
		this.url = url;
		this.imageView = imageView;
	}

	protected Bitmap download(Void... params) {
		String finalUrl = url;
		if (!TextUtils.isEmpty(finalUrl)
				&& (finalUrl.contains("qhimg.com") || finalUrl.contains("xihuan"))) {
			// For a URL that passes either host test, the display-config path is spliced in before
			// the last path segment. With prefix P, .../a/b.jpg becomes .../aP/b.jpg. A slash only
			// at index 0, or no slash at all, leaves the URL unchanged.
			int lastSlashPos = finalUrl.lastIndexOf("/");
			if (lastSlashPos > 0) {
				String prefix = DisplayConfig.getInstance(holder.gallery.context)
						.getDefaultDrawablePath(holder.gallery.context);
				finalUrl = finalUrl.substring(0, lastSlashPos) + prefix
						+ finalUrl.substring(lastSlashPos);
			}
		}
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpUriRequest request = ImageFileCache.createGetRequest(finalUrl);
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] content = EntityUtils.toByteArray(response.getEntity());
				if (content != null && content.length > 0) {
					Bitmap bitmap = BitmapDecoder.decodeBytes(content, 0, content.length);
					// The cache file is named from url, not finalUrl. The write happens only while
					// the network is reported available.
					if (NetworkState.isAvailable()) {
						ImageFileCache.saveBytesToFile(holder.gallery.context,
								holder.gallery.getCachePath(url), content);
					}
					// Returns the decoder's result whether or not caching ran. A non-200 status or
					// an empty body falls through to null.
					return bitmap;
				}
			}
		} catch (Exception e) {
			LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
		} catch (OutOfMemoryError e) {
			// An out-of-memory error is swallowed after requesting a collection, and the method
			// returns null.
			System.gc();
		} finally {
			// Shutting down the connection manager releases the per-call client on every path,
			// including errors.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return download(params);
	}

	protected void display(Bitmap result) {
		if (result != null) {
			// While scrolling or not idle, the bitmap is queued in pendingBitmaps instead of being
			// drawn. A null result is dropped in either state.
			if (holder.gallery.scrolling || !holder.gallery.idle) {
				PendingBitmap p = new PendingBitmap();
				p.url = url;
				p.holder = holder;
				p.bitmap = result;
				holder.gallery.pendingBitmaps.add(p);
			} else {
				final ImageSetter setter = new ImageSetter(this, result);

				// An Activity context runs the setter through runOnUiThread; any other context
				// posts it to the gallery's handler.
				if (holder.gallery.context instanceof Activity) {
					((Activity) holder.gallery.context).runOnUiThread(setter);
				} else {
					holder.gallery.getHandler().post(setter);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		display(result);
	}
}
