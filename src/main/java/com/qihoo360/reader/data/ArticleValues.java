/*
 * Maps a CachedArticle to the ContentValues row used by the articles table, one column per field.
 * It is a static helper that is never instantiated.
 */
package com.qihoo360.reader.data;

import android.content.ContentValues;

import com.qihoo360.reader.db.channel.CachedArticle;

public class ArticleValues {

    /**
     * A private constructor blocks instances, so callers use only the static method.
     */
    private ArticleValues() {
    }

    /**
     * Several column names differ from the field names: starDate is stored in stardate, downloaded
     * in isdownloaded, offlined in isofflined and headerRow in is_header.
     */
    static ContentValues toContentValues(CachedArticle article) {
        ContentValues values = new ContentValues();

        values.put("channel", article.channel);
        values.put("content_id", article.contentId);
        values.put("title", article.title);
        values.put("description", article.description);
        values.put("images", article.images);
        values.put("tags", article.tags);
        values.put("pub_date", article.pubDate);
        values.put("link", article.link);
        values.put("author", article.author);
        values.put("read", article.read);
        values.put("star", article.star);
        values.put("stardate", article.starDate);
        values.put("isdownloaded", article.downloaded);
        values.put("isofflined", article.offlined);
        values.put("is_header", article.headerRow);
        values.put("sort", article.sort);
        return values;
    }

}
