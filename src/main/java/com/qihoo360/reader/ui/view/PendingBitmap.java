/*
 * A bitmap decoded while the gallery was moving, kept with its url and page so it can be shown
 * once scrolling stops.
 */
package com.qihoo360.reader.ui.view;

import android.graphics.Bitmap;

/**
 * 用户停止滚动后，加载可见区域内的图片
 *
 */
class PendingBitmap {
	String url = "";
	ImageGallaryPage holder = null;
	Bitmap bitmap = null;
}
