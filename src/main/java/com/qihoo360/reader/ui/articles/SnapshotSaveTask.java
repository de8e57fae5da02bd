/*
 * Saves the snapshot bitmap in the background under the key article.id plus article.channel, then
 * recycles it. On the UI thread it reports the result and that key with ".jpeg" appended.
 */
package com.qihoo360.reader.ui.articles;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.qihoo360.reader.db.Article;

class SnapshotSaveTask extends AsyncTask<Bitmap, Integer, Boolean> {
    final SnapshotHelper owner;
    final Context context;
    final Article article;
    final SaveCallback callback;

    SnapshotSaveTask(SnapshotHelper owner, Context context, Article article, SaveCallback callback) {
        this.owner = owner;
        this.context = context;
        this.article = article;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Bitmap... params) {
        Bitmap bitmap = params[0];
        boolean result = ArticleHelper.saveSnapshot(context, bitmap, article.id + article.channel);
        if(bitmap != null) {
            // The bitmap is recycled once saved, so no caller may draw with it afterwards.
            bitmap.recycle();
        }
        return new Boolean(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onSaved(result, (article.id + article.channel + ".jpeg"));
        }
    }
}
