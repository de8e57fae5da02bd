package com.qihoo360.reader.ui.articles;

/**
 * Per-article values that start as position 0, empty text and unread.
 */
public class ArticleState {

    int position = 0;
    String title = "";
    String source = "";
    boolean read = false;

    /**
     * Protected, so only this package and subclasses can create instances.
     */
    protected ArticleState() {
    }
}
