/*
 * A content provider over one SQLite database opened through ReaderDbHelper. It maps three table
 * URIs, plus a single-row subscription URI, straight to table names. query, insert, update and
 * delete pass through to SQLiteDatabase and notify observers of the URI when rows change. The
 * static helpers below are the article-side API used through a ContentResolver: they build
 * selections on channel and content_id, read rows with fullProjection into CachedArticle objects,
 * and write through ArticleValues.
 */
package com.qihoo360.reader.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo360.reader.db.Article;
import com.qihoo360.reader.db.channel.CachedArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's tables in qihoo_reader_hd.db: subscriptions (and subscriptions/#), channel_access
 * and articles. A sort order may end in "limit N".
 */
public class ArticleProvider extends ContentProvider {
    /**
     * Only URIs with this authority match, and any other URI throws in tableOf.
     */
    private static final String AUTHORITY = "com.qihoo360.reader.provider.reader";
    private static final int SUBSCRIPTIONS = 1;
    private static final int SUBSCRIPTION_ID = 2;
    private static final int CHANNEL_ACCESS = 3;
    private static final int ARTICLES = 4;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "subscriptions", SUBSCRIPTIONS);
        uriMatcher.addURI(AUTHORITY, "subscriptions/#", SUBSCRIPTION_ID);
        uriMatcher.addURI(AUTHORITY, "channel_access", CHANNEL_ACCESS);
        uriMatcher.addURI(AUTHORITY, "articles", ARTICLES);
    }

    /**
     * Every cursor that this class passes to CachedArticle.fromCursorFull is queried with this
     * projection.
     */
    public static final String[] fullProjection = { "_id", "channel", "content_id", "title", "description",
            "images", "tags", "pub_date", "link", "author", "read", "star", "stardate", "isdownloaded",
            "isofflined", "is_header", "sort" };

    public static final String[] briefProjection = { "_id", "channel", "content_id", "title", "images",
            "pub_date", "read", "author", "isofflined", "sort" };

    private ReaderDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ReaderDbHelper(getContext());
        return true;
    }

    /**
     * Both subscription URIs share one table. An unmatched URI throws IllegalArgumentException,
     * which reaches the caller of every operation.
     */
    private static String tableOf(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case SUBSCRIPTIONS:
        case SUBSCRIPTION_ID:
            return "subscriptions";
        case CHANNEL_ACCESS:
            return "channel_access";
        case ARTICLES:
            return "articles";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * For subscriptions/#, the row's id joined to the selection.
     */
    private static String whereOf(Uri uri, String selection) {
        if (uriMatcher.match(uri) != SUBSCRIPTION_ID) {
            return selection;
        }
        // The # pattern guarantees a numeric last segment for parseId. Example: subscriptions/7
        // with selection "x=? OR y=?" becomes "_id=7 AND (x=? OR y=?)", and the parentheses keep
        // the OR from escaping the id filter.
        String where = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        String table = tableOf(uri);
        // tableOf runs first, so an unknown URI throws here too. subscriptions/3 gets the item
        // type ending in "subscriptions", and articles gets the dir type ending in "articles".
        return (uriMatcher.match(uri) == SUBSCRIPTION_ID ? "vnd.android.cursor.item/vnd.qihoo360.reader."
                : "vnd.android.cursor.dir/vnd.qihoo360.reader.") + table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(tableOf(uri), projection, whereOf(uri, selection),
                selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls that insert, update and delete
        // make on the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(tableOf(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; null is then returned and no one is
        // notified.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(tableOf(uri), values, whereOf(uri, selection),
                selectionArgs);
        // Observers are notified only when a row actually changed, which spares them a pointless
        // requery.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(tableOf(uri), whereOf(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    public static String buildChannelWhere(String channelKey) {
        // Produces literal text with no selection arguments: "tech" gives channel='tech'.
        return String.format("%s='%s'", "channel", channelKey);
    }

    public static int deleteArticles(ContentResolver cr, String where) {
        return cr.delete(ArticleColumns.contentUri, where, null);
    }

    public static List<CachedArticle> queryArticles(ContentResolver cr, String where) {
        List<CachedArticle> articles = new ArrayList<CachedArticle>();
        // Rows come back in ascending sort order; a null cursor gives an empty list, never null.
        Cursor c = cr.query(ArticleColumns.contentUri, fullProjection, where, null, "sort asc");
        if (c != null) {
            while (c.moveToNext()) {
                articles.add(CachedArticle.fromCursorFull(c));
            }
            c.close();
        }
        return articles;
    }

    /**
     * The article with row id articleId, or null when there is none.
     */
    public static Article queryArticle(ContentResolver cr, int articleId) {
        Article article = null;
        Cursor c = cr.query(ArticleColumns.contentUri, fullProjection, "_id=?",
                new String[] { String.valueOf(articleId) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                article = CachedArticle.fromCursorFull(c);
            }
            c.close();
        }
        return article;
    }

    public static int updateArticle(ContentResolver cr, String channel, long contentId, ContentValues values) {
        // Matches by channel and content id rather than row id, and returns the number of changed
        // rows, which is 0 when the article is not stored.
        return cr.update(ArticleColumns.contentUri, values, "channel=? AND content_id=?",
                new String[] { channel, String.valueOf(contentId) });
    }

    /**
     * Stores the details that a body load fills in.
     */
    public static int updateArticleDetail(ContentResolver cr, CachedArticle article) {
        // Only these five columns are written, so read, star and the other columns keep their
        // stored values.
        ContentValues values = new ContentValues();
        values.put("description", article.description);
        values.put("images", article.images);
        values.put("link", article.link);
        values.put("author", article.author);
        values.put("isdownloaded", article.downloaded ? 1 : 0);
        return updateArticle(cr, article.channel, article.contentId, values);
    }

    /**
     * The channel's stored rows with content ids from first to last (either order) or among
     * extraIds, by content id.
     */
    public static Map<Long, CachedArticle> queryExisting(ContentResolver cr, String channel, long first, long last,
            long[] extraIds) {
        StringBuilder where = new StringBuilder("channel=? AND (content_id BETWEEN ? AND ?");
        List<String> args = new ArrayList<String>();
        args.add(channel);
        // min and max let callers pass the range in either order: first 120 and last 100 bind 100
        // then 120.
        args.add(String.valueOf(Math.min(first, last)));
        args.add(String.valueOf(Math.max(first, last)));
        if (extraIds != null) {
            // Each extra id adds one OR term and one argument inside the same parentheses, so the
            // channel test applies to all of them.
            for (long id : extraIds) {
                where.append(" OR content_id=?");
                args.add(String.valueOf(id));
            }
        }
        where.append(")");
        Map<Long, CachedArticle> existing = new HashMap<Long, CachedArticle>();
        Cursor c = cr.query(ArticleColumns.contentUri, fullProjection, where.toString(),
                args.toArray(new String[args.size()]), null);
        if (c != null) {
            while (c.moveToNext()) {
                CachedArticle article = CachedArticle.fromCursorFull(c);
                // If two rows share a content id, the one that comes later in the cursor replaces
                // the earlier one.
                existing.put(article.contentId, article);
            }
            c.close();
        }
        return existing;
    }

    public static Uri insert(ContentResolver cr, CachedArticle article) {
        // The returned URI carries the new row id, or is null when the insert failed.
        return cr.insert(ArticleColumns.contentUri, ArticleValues.toContentValues(article));
    }

    public static int update(ContentResolver cr, CachedArticle article) {
        // Overwrites every column that ArticleValues fills, matched by channel and content id
        // rather than row id.
        return updateArticle(cr, article.channel, article.contentId, ArticleValues.toContentValues(article));
    }
}
