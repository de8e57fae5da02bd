/*
 * Takes frame messages (what 1, frame bitmap in obj, frame index in arg1) on the handler's thread
 * and passes them to GifDisplayView.showFrame.
 */
package com.qihoo360.reader.gif;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * gif帧图加载Handler<br/>
 */
class FrameHandler extends Handler {
	final GifDisplayView view;
	
	FrameHandler(GifDisplayView view) {
		super();
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Bitmap bitmap = (Bitmap) msg.obj; /* 获取Bitmap对象，即gif图的帧图 */
			int number    = msg.arg1;         /* 获取帧图编号 */
			view.showFrame(bitmap,  number);
		}
	}
}
