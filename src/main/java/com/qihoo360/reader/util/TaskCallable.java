/*
 * Runs the task's doInBackground with the params stored in this worker, on a pool thread lowered
 * to background priority.
 */
package com.qihoo360.reader.util;

import android.os.Process;

class TaskCallable extends WorkerCallable {
    final AsyncTaskEx task;

    TaskCallable(AsyncTaskEx task) {
        this.task = task;
    }
    public Object call() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return task.doInBackground(params);
    }
}
