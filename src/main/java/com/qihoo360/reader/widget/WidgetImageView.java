/*
 * A bitmap target for ArticleHelper.loadImage that is never displayed; it hands each loaded bitmap
 * to its listener instead of drawing it.
 */
package com.qihoo360.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

class WidgetImageView extends ImageView {

    private BitmapListener listener;

    public WidgetImageView(Context context, BitmapListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (listener != null) {
            listener.onBitmapLoaded(bm);
        }
    }

}
