package com.qihoo360.reader.ui.articles;

public class ArticleRecord {
    int position;
    String title;
    String imageUrl;
    String time;
    String author;

    boolean offlined;
    boolean read;
    boolean gif;

    public ArticleRecord() {
        // position starts at -1, strings start empty rather than null, and flags start false.
        position = -1;
        title = "";
        imageUrl = "";
        time = "";
        author = "";

        offlined = false;
        read = false;
        gif = false;
    }
}
