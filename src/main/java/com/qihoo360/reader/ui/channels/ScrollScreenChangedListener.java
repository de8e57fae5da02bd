/*
 * Notified by ScrollLayout after every change of its scroll offset, animation frames included.
 */
package com.qihoo360.reader.ui.channels;

public interface ScrollScreenChangedListener {

    public void onScrollScreenChanged();

}
