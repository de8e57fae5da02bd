/*
 * Runs on the UI thread to show a downloaded bitmap, but only if the image view is still tagged
 * with the loader's url.
 */
package com.qihoo360.reader.ui.view;

import android.graphics.Bitmap;

/**
 * 负责最终的图片显示
 *
 */
class ImageSetter implements Runnable {
	final Bitmap bitmap;
	final AsyncBitmapLoader loader;

	ImageSetter(AsyncBitmapLoader loader, Bitmap bitmap) {
		this.loader = loader;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		String tag = (String) loader.imageView.getTag();
		// Retagging the view as LOADED makes later results for the same url fail this check, so
		// each view is filled once.
		if (loader.url.equals(tag)) {
			loader.holder.hideProgress();
			loader.imageView.setImageBitmap(bitmap);
			loader.imageView.setTag("LOADED");
			loader.holder.fadeIn();
		}
	}
}
