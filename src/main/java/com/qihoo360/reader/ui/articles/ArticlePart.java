/*
 * One body piece: type 0 carries text, type 1 an image path.
 */
package com.qihoo360.reader.ui.articles;

public class ArticlePart {
    int type = 0;
    String text = "";
    String imagePath = "";
    boolean pending = false;

    protected ArticlePart() {
    }
}
