/*
 * Holds one frame's image file path and display delay in milliseconds, as read from the info file;
 * a delay of zero or less becomes 100.
 */
package com.qihoo360.reader.gif;

/**
 * 动图帧图信息类--路径与延迟
 */
class FrameInfo {
	final GifDisplayView owner;
	/** 帧图位图路径 **/
	public String path;
	/** 帧图播放延期(ms) **/
	public long delay;
	
	/**
	 * @param view  GifDisplayView
	 * @param path  帧图路径
	 * @param delay 帧图延迟
	 */
	public FrameInfo(GifDisplayView view, String path, Long delay) {
		owner = view;
		this.path = path;
		/* 帧图延迟不合理时，默认为100 */
		this.delay = (delay > 0 ? delay : 100L);
	}
}
