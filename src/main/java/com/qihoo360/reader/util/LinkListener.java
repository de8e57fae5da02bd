/*
 * Callback that receives a clicked link's text and its link type.
 */
package com.qihoo360.reader.util;

public interface LinkListener {
    void onLinkClicked(String link, LinkType type);
}
