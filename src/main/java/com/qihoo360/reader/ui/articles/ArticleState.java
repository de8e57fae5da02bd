package com.qihoo360.reader.ui.articles;

/**
 * Per-row values that start as type 0, empty text and unread.
 */
public class ArticleState {

    int type = 0;
    String text = "";
    String source = "";
    boolean read = false;

    /**
     * Protected, so only this package and subclasses can create instances.
     */
    protected ArticleState() {
    }
}
