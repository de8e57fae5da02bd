package com.qihoo360.reader.ui.channels;

/**
 * @see ScrollLayout#setOnScrollToScreen(ScrollToScreenListener)
 */
public interface ScrollToScreenListener {

    /**
     * When a scroll to a screen starts, and also after the screen was set directly.
     * 
     * @param duration scroll duration in milliseconds, 0 when set directly
     */
    public void onScrollToScreen(int duration, boolean isSame);
    
    /**
     * At most once per gesture, after dragging a third of the width past the last screen.
     */
    public void onOverscroll();

}
