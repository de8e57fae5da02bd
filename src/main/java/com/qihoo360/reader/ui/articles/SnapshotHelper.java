/*
 * Lazily created singleton that loads an article by id and lays it out offscreen at 660 px wide
 * with unbounded height. It draws the layout into a bitmap on the calling thread and hands that
 * bitmap to SnapshotSaveTask, whose result reaches the callback.
 */
package com.qihoo360.reader.ui.articles;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View.MeasureSpec;

import com.qihoo360.reader.db.Article;

public class SnapshotHelper {

    private static SnapshotHelper instance = null;

    public static SnapshotHelper getInstance() {
        if (instance == null) {
            instance = new SnapshotHelper();
        }

        return instance;
    }

    private SnapshotHelper() {
    }
    
    public void createSnapshot(Context context, int articleId, SaveCallback callback) {
        ContentResolver cr = context.getContentResolver();
        Article article = Article.load(cr, articleId);
        // A missing article reports failure with a null file name. The exception is thrown and
        // caught only to print a stack trace, and only when a callback exists.
        if(article == null) {
            if(callback != null) {
                callback.onSaved(false, null);
                try {
                    throw new Exception("can't find the article, arg _id is legal? ");
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
            return;
        }
        
        // EXACTLY fixes the width at 660 and UNSPECIFIED lets the content take its full height, so
        // the bitmap is as tall as the whole article.
        int widthSpec = MeasureSpec.makeMeasureSpec(660, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        ArticleSnapshotView asv = new ArticleSnapshotView(context);
        asv.bindArticle(article);
        asv.addPartViews();
        asv.measure(widthSpec, heightSpec);
        asv.layout(0, 0, asv.getMeasuredWidth(), asv.getMeasuredHeight());
        
        // The bitmap is null if its allocation ran out of memory, and it is still passed to the
        // save task.
        Bitmap bitmap = asv.captureBitmap(asv.getMeasuredWidth(), asv.getMeasuredHeight());

        SnapshotSaveTask task = new SnapshotSaveTask(this, context, article, callback);
        task.execute(bitmap);
    }
}
