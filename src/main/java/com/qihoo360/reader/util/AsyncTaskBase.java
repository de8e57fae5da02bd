package com.qihoo360.reader.util;

import android.os.AsyncTask;

public abstract class AsyncTaskBase extends AsyncTask {
    private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;
    /**
     * Calls onPreExecute, doInBackground and onPostExecute in that order on the calling thread,
     * without any executor.
     */
    public Object runSynchronously(Object... params) {
        status = AsyncTask.Status.RUNNING;
        onPreExecute();
        Object result = doInBackground(params);
        onPostExecute(result);
        status = AsyncTask.Status.FINISHED;
        return result;
    }
}
