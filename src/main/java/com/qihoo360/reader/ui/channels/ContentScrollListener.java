/*
 * Receives ScrollLayout's drag steps, divided by screen count and sign-reversed.
 */
package com.qihoo360.reader.ui.channels;

public interface ContentScrollListener {

    public void onContentScroll(int dx);

}
