/*
 * Receives true from the expand button and false from the collapse button.
 */
package com.qihoo360.reader.ui.articles;

public interface OnToggleListener {
    public void onToggle(boolean expand);
}
