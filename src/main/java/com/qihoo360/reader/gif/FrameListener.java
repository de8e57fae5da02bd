/*
 * Callback that receives each rendered frame bitmap with the number the decoder gives it.
 */
package com.qihoo360.reader.gif;

import android.graphics.Bitmap;

/**
 * 已解码帧图监听器<br/>
 */
public interface FrameListener {
	
	public void onFrame(Bitmap bitmap, int frameIndex);
}
