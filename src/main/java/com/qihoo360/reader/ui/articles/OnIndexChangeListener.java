package com.qihoo360.reader.ui.articles;

/**
 * Single-method callback that receives the new index value.
 */
public interface OnIndexChangeListener {
    void onIndexChanged(int newIndex);
}
