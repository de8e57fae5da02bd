/*
 * Runs one step of the playback loop. In the background it picks the frame after the one on
 * screen, wrapping to the first, and takes its bitmap from the view's soft-reference cache or
 * decodes it from disk. On the UI thread it then either shows the frame at once or posts it
 * through the view's handler after the current frame's remaining delay. showFrame starts the next
 * task, so one task runs per frame while the view is playing.
 */
package com.qihoo360.reader.gif;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

import com.qihoo360.reader.cache.BitmapDecoder;
import com.qihoo360.reader.util.LogUtils;

import java.lang.ref.SoftReference;

/**
 * 帧图加载的异步任务<br/>
 */
class FrameLoadTask extends AsyncTask {
	final GifDisplayView owner;  /* 所属的GifDisplayView对象 */
	int frameIndex;              /* 本次解码的帧图索引值 */
	
	FrameLoadTask(GifDisplayView view) {
		super();
		owner = view;
	}

	protected Bitmap decodeFrame(Void... params) {
		if (!isCancelled()) {
			/**
			 * 未中断则进行如下操作:
			 * 如果当前播放的帧图不是最后一帧则将下一帧索引记为要解码的;
			 * 反之则将第一帧的索引记为要解码的[重新循环播放]。
			 */
			if (owner.frameIndex >= 0 && owner.frameIndex < owner.frames.size() - 1) {
				// Example: with 5 frames, index 2 gives 3, while index 4 (the last) or -1 (nothing
				// shown yet) goes to the else branch and restarts at 0.
				frameIndex = owner.frameIndex + 1;
			} else {
				frameIndex = 0;
			}
			
			/* 先从缓存中取帧图 */
			SoftReference reference = (SoftReference) owner.frameCache.get(frameIndex);
			Bitmap bitmap = (reference != null && reference.get() != null) ? (Bitmap) reference.get() : null;

			/* 缓存中没有或已被回收，重新解码 */
			if (bitmap == null) {
				try {
					bitmap = BitmapDecoder.decodeFile(((FrameInfo) owner.frames.get(frameIndex)).path);
					if (bitmap != null) {
						/* 构建帧图缓存对象 */
						reference = new SoftReference(bitmap);
						owner.frameCache.put(frameIndex, reference);
					}
				} catch (Exception e) {
					LogUtils.logDebug("GifDisplayView", LogUtils.stackTraceToString(e));
					bitmap = null; // 解码异常，不再显示对应帧图
				}
			}
			return bitmap;
		}
		return null; // 中断则不进行任何解码
	}
	
	protected void deliverFrame(Bitmap bitmap) {
		// The wait is measured from when the current frame appeared: a 100 ms delay with 30 ms
		// already elapsed posts the message 70 ms later.
		long elapsed = System.currentTimeMillis() - owner.lastFrameTime; // 计算当前帧图已显示的时间
		long delay   = (owner.frameIndex >= 0 ? ((FrameInfo) owner.frames.get(owner.frameIndex)).delay : 0);
		if (owner.frameIndex >= 0 && elapsed < delay) {
			Message message = Message.obtain(owner.handler, 1, frameIndex, 0, bitmap);
			/* 经过delay - elapsed之后，处理消息 */
			owner.handler.sendMessageDelayed(message, delay - elapsed);
		} else {
			/* 尚无播放中的帧图或者已经超时，立即显示该帧图 */
			owner.showFrame(bitmap, frameIndex);
		}
		owner.decodeTask = null;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return this.decodeFrame((Void[])params);
	}
	
	@Override
	protected void onCancelled() {
		owner.decodeTask = null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		this.deliverFrame((Bitmap)result);
	}
}
