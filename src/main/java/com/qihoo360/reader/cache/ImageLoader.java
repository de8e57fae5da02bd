/*
 * The contract BaseBitmapFactory implements: getCached reads memory only, and load fetches in the
 * background and fills the view.
 */
package com.qihoo360.reader.cache;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An image source for views: a memory cache, and a load that shows the image once it arrives.
 */
public interface ImageLoader {
    Bitmap getCached(String url);

    void load(String url, View view);
}
