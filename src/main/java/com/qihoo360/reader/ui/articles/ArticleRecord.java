package com.qihoo360.reader.ui.articles;

public class ArticleRecord {
    int articleId;
    String title;
    String author;
    String summary;
    String content;

    boolean favorite;
    boolean read;
    boolean downloaded;

    public ArticleRecord() {
        // articleId starts at -1, strings start empty rather than null, and flags start false.
        articleId = -1;
        title = "";
        author = "";
        summary = "";
        content = "";

        favorite = false;
        read = false;
        downloaded = false;
    }
}
