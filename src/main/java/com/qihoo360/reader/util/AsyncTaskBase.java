/*
 * Lets a subclass run its AsyncTask steps on the calling thread: onPreExecute, doInBackground,
 * then onPostExecute, returning the result and tracking its own status field.
 */
package com.qihoo360.reader.util;

import android.os.AsyncTask;

public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;
    public Result runSynchronously(Params... params) {
        status = AsyncTask.Status.RUNNING;
        onPreExecute();
        Result result = doInBackground(params);
        onPostExecute(result);
        status = AsyncTask.Status.FINISHED;
        return result;
    }
}
