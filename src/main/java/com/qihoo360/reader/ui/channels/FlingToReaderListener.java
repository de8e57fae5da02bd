/*
 * Notified by ScrollLayout when a snap resolves to screen 1 or a leftward fling advances a screen.
 */
package com.qihoo360.reader.ui.channels;

public interface FlingToReaderListener {

    public void onFlingToReader();

}
