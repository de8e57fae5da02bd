/*
 * Plays an animation from a directory that GifDecoder wrote. setSrc reads the info file into
 * FrameInfo entries and starts the loop. A FrameLoadTask loads the next frame off the UI thread
 * and hands it on after the current frame's delay. showFrame stores and redraws it and, while
 * running, starts the next task. frames, frameCache, frameIndex, lastFrameTime, handler and
 * decodeTask are package-visible because those helper classes read and write them directly. Until
 * a frame is shown, onDraw draws a first-frame preview or a loading icon.
 */
package com.qihoo360.reader.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.reader.R;
import com.qihoo360.reader.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class GifDisplayView extends View {
	private static final String TAG = "GifDisplayView";

	/**
	 * FrameInfo entries in file order; an index here is the file's frame number minus one.
	 */
	ArrayList frames = new ArrayList();
	
	/**
	 * The measured size starts at 240x240, is replaced by the preview or first frame's size, and
	 * can be scaled down by onMeasure.
	 */
	private int width = 240;
	private int height = 240;
	private boolean sizeKnown = false;
	private Bitmap frame = null;
	private Bitmap firstFrame = null;
	
	int frameIndex = -1;     // 当前图片播放的帧编号(即frames列表的索引值)
	long lastFrameTime = -1; // 最近一次切换帧图的时间
	
	/**
	 * Maps a frame index to a SoftReference of its bitmap; once a reference is cleared, the frame
	 * is decoded from disk again.
	 */
	HashMap frameCache = new HashMap();
	private boolean autoStart = true;
	
	private int state = STATE_STOPPED;
	private static final int STATE_STOPPED = 1; // 已停止播放
	private static final int STATE_PAUSED  = 2; // 已暂停播放
	private static final int STATE_RUNNING = 3; // 播放中
	
	private Paint paint = new Paint(); // Bitmap绘图对象
	
	Handler handler = new FrameHandler(this); // 帧图处理器[Handler对象]
	AsyncTask decodeTask = null;              // 帧图解码任务[AsyncTask对象]
	
	public GifDisplayView(Context context) {
		super(context);
	}
	
	public GifDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 计算视图的宽度
	 * @param widthSpec 宽度测量规格
	 * @return 视图的宽度
	 */
	private int measureWidth(int widthSpec) {
		/* 测量宽度 */
		int specMode = MeasureSpec.getMode(widthSpec);
		if (specMode == MeasureSpec.AT_MOST) {
			int specSize = MeasureSpec.getSize(widthSpec);
			if (specSize < width) {
				// Scales the height in proportion: 400x200 under an AT_MOST width of 200 becomes
				// 200x100. Both fields change, so the later height pass sees the new values.
				height = height * specSize / width;
				width = specSize;
			}
		}
		return width;
	}
	
	final void showFrame(Bitmap b, int index) {
		// The index and time are set even when b is null, so a frame that failed to decode still
		// takes its turn and the loop moves on.
		frameIndex = index;
		lastFrameTime = System.currentTimeMillis();
		if (b != null) {
			frame = b;
			if (!sizeKnown) {
				/* 用图片实际尺寸设置视图尺寸 */
				width = frame.getWidth();
				height = frame.getHeight();
				sizeKnown = true;
				requestLayout();
			} else {
				postInvalidate();
			}
		}
		/* 清除已有消息，播放中则解码下一帧 */
		handler.removeMessages(1);
		if (state == STATE_RUNNING) {
			startDecoding();
		}
	}
	
	private boolean loadInfo(String path) {
		File file = new File(path + "info");
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				// Reading stops at the first empty line or end of file, and lines that do not
				// split into exactly two fields are skipped. A non-numeric delay throws, which
				// leaves frames partly filled and returns false.
				for (String line = reader.readLine(); !TextUtils.isEmpty(line); line = reader.readLine()) {
					String[] splits = line.split(" ");
					if (splits != null && splits.length == 2) {
						frames.add(new FrameInfo(this, splits[0], Long.valueOf(splits[1])));
					}
				}
				reader.close();
				return true;
			} catch (Exception e) {
				LogUtils.logDebug(TAG, LogUtils.stackTraceToString(e));
			}
		}
		return false;
	}
	
	/**
	 * 计算视图的高度
	 * @param heightSpec 高度测量规格
	 * @return 视图的高度
	 */
	private int measureHeight(int heightSpec) {
		/* 测量高度 */
		int specMode = MeasureSpec.getMode(heightSpec);
		if (specMode == MeasureSpec.AT_MOST) {
			int specSize = MeasureSpec.getSize(heightSpec);
			if (specSize < height) {
				width = width * specSize / height;
				height = specSize;
			}
		}
		return height;
	}
	
	/**
	 * 启动帧图解码
	 */
	private void startDecoding() {
		// Each call starts a new task and overwrites decodeTask; the task clears the field when it
		// finishes or is cancelled.
		decodeTask = new FrameLoadTask(this).execute(new Void[0]);
	}
	
	public boolean isStopped() {
		return (state == STATE_STOPPED);
	}
	
	public void pause() {
		if (state != STATE_PAUSED) {
			state = STATE_PAUSED;
			// A cancelled task skips onPostExecute, and removing messages drops a frame already
			// waiting out its delay, so nothing more is shown.
			if (decodeTask != null && !decodeTask.isCancelled()) {
				decodeTask.cancel(true);
			}
			handler.removeMessages(1);
		}
	}
	
	public void start() {
		if (state != STATE_RUNNING) {
			state = STATE_RUNNING;
			startDecoding();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		pause();
		if (decodeTask != null && !decodeTask.isCancelled()) {
			decodeTask.cancel(true);
		}
		decodeTask = null;
		// Returns to the stopped state with no frames, so a reattached view shows the loading
		// image until setSrc is called again.
		frame = null;
		firstFrame = null;
		frameIndex = -1;
		frames.clear();
		frameCache.clear();
		state = STATE_STOPPED;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (state == STATE_STOPPED || frame == null) {
			try {
				if (firstFrame != null && !firstFrame.isRecycled()) {
					canvas.drawBitmap(firstFrame, 0, 0, paint);
					/* 第一帧处，画loading动画 */
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rd_gif_loading);
					if(bitmap != null){
						canvas.drawBitmap(bitmap, 0, 0, paint);
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rd_image_loading);
					if(bitmap != null){
						int bitmapW = bitmap.getWidth();
						int bitmapH = bitmap.getHeight();
						/* 设置loading动画的位置为gif显示的中心点 */
						int left = (width - bitmapW) / 2;
						int top  = (height - bitmapH) / 2;
						canvas.drawBitmap(bitmap, null, new Rect(left, top, bitmapW + left, bitmapH + top), paint);
					}
				}
			} catch (Error e) {
				/* 绘制失败时填充背景色 */
				canvas.drawColor(getResources().getColor(R.color.rd_ivory));
			}
		} else {
			Bitmap bitmap = frame;
			int bitmapW = bitmap.getWidth();
			int bitmapH = bitmap.getHeight();
			// Drawn 1:1 when the sizes match, otherwise scaled into the measured bounds.
			if (bitmapW == width && bitmapH == height) {
				canvas.drawBitmap(bitmap, 0, 0, paint);
			} else {
				canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width first, then height; each pass may shrink both fields to keep the aspect ratio.
		measureWidth(widthMeasureSpec);
		measureHeight(heightMeasureSpec);
		LogUtils.logDebug(TAG, "onMeasure, mWidth: " + width + ", mHeight" + height);
		setMeasuredDimension(width, height);
	}
	
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}
	
	/**
	 * 设置GifDisplayView对象的第一帧图<br/>
	 * @param firstFrame 待设置的gif图片的第一帧
	 */
	public void setFirstFrame(Bitmap firstFrame) {
		this.firstFrame = firstFrame;
		// The preview's size becomes the placeholder size, so firstFrame must not be null.
		width = this.firstFrame.getWidth();
		height = this.firstFrame.getHeight();
		requestLayout();
	}

	
	/***
	 * 设置GifDisplayView对象的资源路径<br/>
	 * @param src 待设置的gif总目录路径
	 */
	public void setSrc(String src) {
		// src must end in / because loadInfo appends info directly.
		File dir = new File(src);
		if (dir.exists() && dir.isDirectory()) {
			frames.clear();
			frameCache.clear();
			if (loadInfo(src)) {
				/* 重置部分状态信息 */
				firstFrame = null;
				// Letting sizeKnown go false makes the first shown frame set the view size again.
				sizeKnown = false;
				if (autoStart) {
					start();
				} else {
					/* 不自动启动播放，即状态置为已暂停，
					 * 并预先解码一帧
					 */
					state = STATE_PAUSED;
					startDecoding();
				}
			}
		}
	}

	@Override
	public void setTag(Object src) {
		super.setTag(src);
	}
}
