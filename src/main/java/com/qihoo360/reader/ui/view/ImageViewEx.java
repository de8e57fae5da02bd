/*
 * An ImageView that fits its bitmap into the padded view area and lets the user drag, pinch-zoom
 * and double-tap zoom it through its image matrix. setImageBitmap records the bitmap size and
 * calls fitToView, which stores the fit scale and offset that later serve as the target when
 * zooming back out. onTouchEvent builds currentMatrix from startMatrix plus the gesture's change,
 * applies it only while a drag or zoom is active, and on release animates back to fit or slides
 * the image back inside the view with a ZoomAnimation. setImageMatrix recomputes fitsView on each
 * matrix change, and needsTouchControl exposes this so a parent can tell whether touches belong to
 * the image.
 */
package com.qihoo360.reader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class ImageViewEx extends ImageView {
    /**
     * Set true only by setImageBitmap(null); setImageResource leaves it as it was.
     */
    private boolean imageEmpty = false;
    Matrix currentMatrix = new Matrix();
    Matrix startMatrix = new Matrix();
    int touchMode = TOUCHMODE_NONE;
    final static int TOUCHMODE_NONE = 0;
    final static int TOUCHMODE_DRAG = 1;
    final static int TOUCHMODE_ZOOM = 2;
    PointF dragStart = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing when a pinch starts; later spacing divided by it gives the zoom factor.
     */
    float startDistance = 1;
    /**
     * True while the scaled bitmap is no larger than the last recorded view size; a drag starts
     * only when this is false.
     */
    private boolean fitsView = true;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    /**
     * Top-left offsets of the fitted image, not its centre; animateToFit moves back to them.
     */
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Stays 0 until fitToView runs with a view of positive size.
     */
    private float fitScale = 0;
    private ZoomAnimation animator = null;
    private boolean doubleTapped = false;

    public ImageViewEx(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public ImageViewEx(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public ImageViewEx(Context context) {
        super(context);
    }

    /**
     * A field initializer runs after the superclass constructor, so getContext() is already
     * available here.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new DoubleTapListener(this));

    /**
     * Only shrinks: scale stays 1 when the bitmap already fits, so small images are centred
     * unscaled. Example: view 400x800, bitmap 800x400 gives scale min(0.5, 2) = 0.5, scaled size
     * 400x200, x = 0 and y = (800 - 200) * 0.5 + 0.5 = 300.5, truncated to 300. It does nothing
     * while the view has no size, and onSizeChanged fits again later.
     */
    private void fitToView(int width, int height) {
        int vWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if ((vWidth > 0 && vHeight > 0)) {
            viewWidth = vWidth;
            viewHeight = vHeight;

            float scale = 1;

            if (width > vWidth || height > vHeight)
                scale = Math.min((float) vWidth / (float) width, (float) vHeight / (float) height);

            int x = (int) ((vWidth - width * scale) * 0.5f + 0.5f);
            int y = (int) ((vHeight - height * scale) * 0.5f + 0.5f);

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(x, y);
            this.setImageMatrix(matrix);

            centerX = x;
            centerY = y;
            fitScale = scale;
        }
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void setParentDisallowIntercept(boolean disallow) {
        ViewParent parent = this.getParent();
        if (parent != null) {
            ViewGroup vg = (ViewGroup) parent;
            vg.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Animates only the translation at the current scale, and does nothing if the image already
     * sits within bounds.
     */
    private void snapBackIntoBounds(float[] values) {
        PointF clamped = new PointF();

        clampTranslation(values, clamped);

        if (clamped.x != values[Matrix.MTRANS_X] || clamped.y != values[Matrix.MTRANS_Y]) {
            ensureAnimator();
            float currentScale = values[Matrix.MSCALE_X];
            animator.setTargetState(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y],
                    clamped.x, clamped.y, currentScale, currentScale, 0, 0);
            this.startAnimation(animator);
        }
    }

    /**
     * Per axis: a scaled image smaller than the view is centred, otherwise it is shifted so no gap
     * shows at either edge. Example: view width 400, scaled width 1000, tx 50 gives tx 0 (left
     * edge flush); tx -700 gives xMin -100, so tx becomes -600 and the right edge lands at 400.
     * With no view size it returns without writing result.
     */
    void clampTranslation(float[] values, PointF result) {
        int vWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (vWidth <= 0 || vHeight <= 0)
            return;

        float tx = values[Matrix.MTRANS_X];
        float ty = values[Matrix.MTRANS_Y];
        float scale = values[Matrix.MSCALE_X];
        int scaledWidth = (int) (bitmapWidth * scale + 0.5f);
        int scaledHeight = (int) (bitmapHeight * scale + 0.5f);

        if (scaledWidth < vWidth) {
            tx = (int) ((vWidth - scaledWidth) * 0.5f + 0.5f);
        } else {
            float xMax = values[Matrix.MTRANS_X];
            float xMin = values[Matrix.MTRANS_X] + scaledWidth - vWidth;

            if (xMax > 0) {
                tx += -Math.min(xMax, xMin);
            } else if (xMin < 0) {
                tx += Math.abs(Math.max(xMax, xMin));
            }
        }

        if (scaledHeight < vHeight) {
            ty = (int) ((vHeight - scaledHeight) * 0.5f + 0.5f);
        } else {
            float yMax = values[Matrix.MTRANS_Y];
            float yMin = values[Matrix.MTRANS_Y] + scaledHeight - vHeight;

            if (yMax > 0) {
                ty += -Math.min(yMax, yMin);
            } else if (yMin < 0) {
                ty += Math.abs(Math.max(yMax, yMin));
            }
        }

        result.x = tx;
        result.y = ty;
    }

    /**
     * Distance between the first two pointers; callers only use it once a second finger is down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Animates the translation to the stored fit offset and the scale from its current value to
     * fitScale together.
     */
    private void animateToFit() {
        ensureAnimator();
        float[] values = getCurrentMatrixValues();
        animator.setTargetState(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y],
                centerX, centerY, values[Matrix.MSCALE_X], fitScale, 0, 0);
        this.startAnimation(animator);
    }

    /**
     * Built lazily once and reused for every animation: 400 ms with deceleration.
     */
    private void ensureAnimator() {
        if (null == animator) {
            animator = new ZoomAnimation(this);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(400);
        }
    }

    private float[] getCurrentMatrixValues() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Away from the fit scale it returns to fit and lets the parent intercept touches again. At
     * the fit scale it zooms around the tap point to three times the fit scale but at least 1.0
     * (fitScale 0.25 gives 1.0, 0.5 gives 1.5) and keeps the parent from intercepting.
     */
    protected void handleDoubleTapZoom(MotionEvent event) {
        ensureAnimator();
        float[] values = getCurrentMatrixValues();

        if (values[Matrix.MSCALE_X] != fitScale) {
            animateToFit();
            setParentDisallowIntercept(false);
        } else {
            animator.setScaleState(fitScale, Math.max(fitScale * 3.0f, 1.0f), (int) event.getX(), (int) event.getY());
            this.startAnimation(animator);
            setParentDisallowIntercept(true);
        }
    }

    /**
     * False whenever no bitmap is set. Otherwise true during a gesture, after a double tap, or
     * while the image exceeds the view.
     */
    public boolean needsTouchControl() {
        return !imageEmpty && ((touchMode != TOUCHMODE_NONE) || doubleTapped || !fitsView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits again only for a real, positive size change and only once a bitmap size is known.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            if ( bitmapWidth > 0 && bitmapHeight > 0 )
                fitToView(bitmapWidth, bitmapHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Snapshots the shown matrix as both working and base matrix; when the image fits,
                // touch mode stays none, so a tap does not move it.
                currentMatrix.set(this.getImageMatrix());
                startMatrix.set(currentMatrix);

                if (!fitsView) {
                    dragStart.set(event.getX(), event.getY());
                    touchMode = TOUCHMODE_DRAG;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (doubleTapped)
                    break;

                startDistance = spacing(event);
                // A pinch starts only when the fingers are more than 10 px apart, which keeps the
                // divisor used for the zoom factor from being tiny.
                if (startDistance > 10f) {
                    startMatrix.set(currentMatrix);
                    computeMidpoint(midPoint, event);
                    touchMode = TOUCHMODE_ZOOM;
                    setParentDisallowIntercept(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == TOUCHMODE_DRAG) {
                    // Each move rebuilds from startMatrix, so the offset is measured from the
                    // gesture start and does not pile up.
                    currentMatrix.set(startMatrix);
                    currentMatrix.postTranslate(event.getX() - dragStart.x, event.getY() - dragStart.y);
                } else if (touchMode == TOUCHMODE_ZOOM) {
                    float distance = spacing(event);
                    if (distance > 10f) {
                        currentMatrix.set(startMatrix);
                        // Example: start spacing 100 and current spacing 200 scale the base matrix
                        // by 2 around the midpoint.
                        float scaleFactor = distance / startDistance;
                        currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one finger ends the drag or zoom; the finger still down does not drag
                // until a new ACTION_DOWN.
                touchMode = TOUCHMODE_NONE;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (doubleTapped) {
                    doubleTapped = false;
                    touchMode = TOUCHMODE_NONE;
                    break;
                }

                float[] values = getCurrentMatrixValues();

                // Zoomed out to the fitting scale or below: animate back to fit
                if (values[Matrix.MSCALE_X] <= fitScale) {
                    animateToFit();
                    setParentDisallowIntercept(false);
                    touchMode = TOUCHMODE_NONE;
                } else {
                    // Above the fit scale the zoom is kept and only the edges are slid back into
                    // view.
                    snapBackIntoBounds(values);
                    touchMode = TOUCHMODE_NONE;
                }
                break;
            }
        }

        // The detector reports only a double tap as handled. That blocks new pinches and makes
        // the next ACTION_UP skip fitting and snapping.
        if (gestureDetector.onTouchEvent(event)) {
            doubleTapped = true;
            touchMode = TOUCHMODE_NONE;
        }

        // The matrix is pushed only during a drag or zoom, so plain taps leave the shown matrix
        // alone.
        if (touchMode != TOUCHMODE_NONE)
            this.setImageMatrix(currentMatrix);
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The image matrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);

        if (bm != null) {
            imageEmpty = false;
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
            fitToView(bitmapWidth, bitmapHeight);
        } else {
            imageEmpty = true;
            bitmapWidth = 0;
            bitmapHeight = 0;
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        int scaledWidth = (int) (bitmapWidth * scale);
        int scaledHeight = (int) (bitmapHeight * scale);

        // viewWidth and viewHeight are 0 until a fit succeeds, so before that almost any bitmap
        // counts as not fitting.
        fitsView = scaledWidth <= viewWidth && scaledHeight <= viewHeight;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Clearing the bitmap size makes onSizeChanged skip fitting, and CENTER_INSIDE lets the
        // drawable be placed without the matrix.
        bitmapWidth = 0;
        bitmapHeight = 0;
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
