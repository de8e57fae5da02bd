package com.qihoo360.reader.widget;

import android.graphics.Bitmap;

/**
 * 普通图片的监听.
 * 
 * 
 */
interface BitmapListener {
    /**
     * 文章图片加载结束.
     * 
     * @param bitmap
     */
    void onBitmapLoaded(Bitmap bitmap);
}
