/*
 * Lazily creates one shared bitmap factory for article lists on top of BaseBitmapFactory. It
 * supplies the base class's hooks: decoding bytes or files through BitmapDecoder within a maximum
 * width and height, showing a result with setImageBitmap, and reporting busy whenever ArticleCache
 * reports busy.
 */
package com.qihoo360.reader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qihoo360.reader.db.channel.ArticleCache;

public class ArticleListBitmapFactory extends BaseBitmapFactory {
    private static ArticleListBitmapFactory instance = null;
    public final String logTag = "ArticleListBitmapFactory";

    private ArticleListBitmapFactory(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the same
     * instance.
     */
    public static ArticleListBitmapFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ArticleListBitmapFactory(context);
        }
        return instance;
    }

    @Override
    protected Bitmap decodeBytes(byte[] bytes, int maxWidth, int maxHeight) {
        // Decodes the whole array, from offset 0 to bytes.length.
        return BitmapDecoder.decodeBytes(bytes, 0, bytes.length, maxWidth, maxHeight);
    }

    @Override
    protected Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        return BitmapDecoder.decodeFile(path, maxWidth, maxHeight);
    }

    @Override
    protected void showBitmap(Bitmap bitmap, ImageView view) {
        view.setImageBitmap(bitmap);
    }

    @Override
    protected boolean isBusy() {
        return ArticleCache.isBusy();
    }
}
