/*
 * Shows an image whose scaling depends on the bitmap's proportions, and can paint an extra
 * resource bitmap in the bottom-right corner. setImageBitmap records the bitmap size and fits it
 * at once, then again whenever onSizeChanged reports a new size; setImageResource,
 * setImageResourceWithScale and setImageDrawable clear that size, so no refit happens. The corner
 * bitmap comes from loadResourceBitmap. It is drawn in onDraw once setImageBitmap has received a
 * non-null bitmap, until setImageResourceWithScale clears that flag.
 */
package com.qihoo360.reader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    private int imageWidth = 0;

    private int imageHeight = 0;

    private int imageResId;

    private boolean hasResource = false;

    private boolean bitmapReady = false;

    private Bitmap bitmap = null;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When the view is proportionally narrower than the image (width*h < height*w), it
     * center-crops: a 300x400 view and a 300x200 image give 60000 < 120000. Otherwise it scales to
     * the view width, so the image overflows vertically. When h/w in integer division is below 2,
     * it offsets by 10% of the negative leftover height. Example: a 300x100 view and a 100x100
     * image give ratio 3, dy -20 and a translation of -19.
     */
    private void fitImageToView(int w, int h) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view not yet laid out has no size; onSizeChanged refits once it does.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width * h < height * w) {
            // use crop mode
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            // scale to the view width and move down a little
            float ratio = ((float) width) / w;
            float shiftRatio = 0.0f;
            if ((h / w) < 2) {
                shiftRatio = 0.1f;
            }
            float dy = (height - h * ratio) * shiftRatio;
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            matrix.postTranslate(0, (int) (dy + 0.5f));
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadResourceBitmap(int resId) {
        // A non-positive id turns the corner bitmap off; a repeated id reuses the bitmap already
        // decoded.
        hasResource = resId > 0;
        if (hasResource && (imageResId != resId || bitmap == null)) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            imageResId = resId;
        }
    }

    public void setImageResourceWithScale(int resId, ScaleType scaleType) {
        super.setImageResource(resId);
        // Clearing the flag and the size stops the corner bitmap from drawing and keeps size
        // changes from refitting.
        bitmapReady = false;
        imageWidth = 0;
        imageHeight = 0;
        setScaleType(scaleType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasResource && bitmapReady && bitmap != null) {
            int count = canvas.getSaveCount();
            canvas.save();
            // Anchors the corner bitmap so its right and bottom edges meet the view's edges.
            canvas.drawBitmap(bitmap, getWidth() - bitmap.getWidth(),
                    getHeight() - bitmap.getHeight(), null);
            canvas.restoreToCount(count);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only for a real size change, and only when setImageBitmap has recorded a size.
        if (w > 0 && h > 0 && ((w != oldw) || (h != oldh))) {
            if (imageWidth > 0 && imageHeight > 0) {
                fitImageToView(imageWidth, imageHeight);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A zero size keeps onSizeChanged from refitting a drawable whose size is unknown here.
        imageWidth = 0;
        imageHeight = 0;
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageResource(int resId) {
        setImageResourceWithScale(resId, ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The size is recorded after the super call and used to fit at once; a null bitmap clears
        // the size but leaves the ready flag as it was.
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
            fitImageToView(imageWidth, imageHeight);
            bitmapReady = true;
        } else {
            imageWidth = 0;
            imageHeight = 0;
        }
    }
}
