/*
 * Receives ScrollLayout's touch-down, and the target and duration of each scrollToScreen move.
 */
package com.qihoo360.reader.ui.channels;

public interface SnapToScreenListener {
    public void onTouchDown();

    public void onSnapToScreen(int newScreen, int duration);

}
