/*
 * Animates an image view's matrix in one of two modes, chosen by whichever setter was called last.
 * setTargetState builds each frame from scratch, scaling about the pivot and moving between two
 * offsets. setScaleState captures the current image matrix and scales relative to it, clamping
 * translation through the view on each frame. If neither setter was called, each frame sets an
 * identity matrix.
 */
package com.qihoo360.reader.ui.view;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 图片缩放动画
 * 
 */
class ZoomAnimation extends Animation {
	private int mode = 0;

	private float fromX = 0;
	private float fromY = 0;
	private float toX = 0;
	private float toY = 0;

	private float startScale = 0;
	private float endScale = 0;
	private int pivotX = 0;
	private int pivotY = 0;

	private Matrix startMatrix = new Matrix();
	final ImageViewEx view;

	ZoomAnimation(final ImageViewEx view) {
		this.view = view;
	}

	public void setTargetState(float fromX, float fromY, float toX,
			float toY, float startScale, float endScale, int pivotX,
			int pivotY) {
		mode = 2;

		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;

		this.startScale = startScale;
		this.endScale = endScale;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public void setScaleState(float startScale, float endScale, int pivotX,
			int pivotY) {
		mode = 1;
		// The starting matrix is captured at setup time, so later frames scale relative to the
		// image as it was when this call was made.
		startMatrix.set(view.getImageMatrix());
		this.startScale = startScale;
		this.endScale = endScale;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	@Override
	protected void applyTransformation(float factor, Transformation t) {
		Matrix matrix = new Matrix();
		if (mode == 2) {
			// Runs from startScale at factor 0 to endScale at 1, e.g. 1 to 2 gives 1.5 at 0.5.
			// Translation runs from (fromX, fromY) to (toX, toY), truncated to whole pixels.
			float ratio = endScale + ((startScale - endScale) * (1F - factor));
			matrix.setScale(ratio, ratio, pivotX, pivotY);
			matrix.postTranslate(
					(int) (toX + ((fromX - toX) * (1F - factor))),
					(int) (toY + ((fromY - toY) * (1F - factor))));
		} else if (mode == 1) {
			matrix.set(startMatrix);
			// Ratio runs from 1 to endScale/startScale; for example, 2 over 1 gives 1.5 at factor
			// 0.5. startScale must be non-zero.
			float ratio = 1F + ((endScale / startScale - 1F) * factor);
			matrix.postScale(ratio, ratio, pivotX, pivotY);

			float[] values = new float[9];
			matrix.getValues(values);
			PointF p = new PointF();
			// clampTranslation writes the allowed offset into p, and the shift moves the matrix
			// from its current offset to that one.
			view.clampTranslation(values, p);
			matrix.postTranslate(p.x - values[Matrix.MTRANS_X],
					p.y - values[Matrix.MTRANS_Y]);
		}
		view.setImageMatrix(matrix);
	}

}
