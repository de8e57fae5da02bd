/*
 * Receives the list position and the article after the article's load succeeds.
 */
package com.qihoo360.reader.ui.articles;

import com.qihoo360.reader.db.Article;

public interface OnArticleListener {
    public void onArticle(int position, Article article);
}
