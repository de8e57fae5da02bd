/*
 * Wraps a WorkerCallable in a FutureTask tied to one AsyncTaskEx. When the computation completes,
 * FutureTask calls done(), which posts the outcome to the shared AsyncTaskEx.handler so it is
 * handled on that handler's thread.
 */
package com.qihoo360.reader.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Hands the finished task's result to AsyncTaskEx.handler: message 1 with the result, or
 * message 3 when the task was cancelled.
 */
class TaskFuture extends FutureTask {
    private final AsyncTaskEx task;

    TaskFuture(AsyncTaskEx task, WorkerCallable worker) {
        super(worker);
        this.task = task;
    }

    @Override
    protected void done() {
        Object result = null;
        try {
            result = get();
        } catch (InterruptedException e) {
            // An interrupt is only logged, so the result stays null and is still posted as message
            // 1.
            LogUtils.logError(getClass(), LogUtils.stackTraceToString(e));
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            AsyncTaskEx.handler.obtainMessage(3, new TaskMessage(task, (Object[]) null)).sendToTarget();
            return;
        }
        AsyncTaskEx.handler.obtainMessage(1, new TaskMessage(task, result)).sendToTarget();
    }
}
