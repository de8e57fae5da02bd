/*
 * Runs doInBackground on a shared thread pool and passes results back through overridable
 * callbacks. execute moves the task from PENDING to RUNNING, calls onPreExecute on the calling
 * thread, stores params in the worker and submits the future. TaskCallable then calls
 * doInBackground on a pool thread. TaskHandler calls finish, onProgressUpdate or onCancelled when
 * it receives the matching message. Each instance can run only once.
 */
package com.qihoo360.reader.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncTaskEx<Params, Progress, Result> {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    /**
     * The pool keeps 5 core threads and queues up to 100 tasks. Only when the queue is full does
     * it add threads, up to 128, which stop after 1 second idle. Past that point, execute throws
     * RejectedExecutionException.
     */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue(100);
        private static final ThreadFactory threadFactory = new AsyncTaskThreadFactory();
        private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, workQueue, threadFactory);
        /**
         * This is static, so all tasks share one handler, bound to the looper of the thread that
         * first loads this class.
         */
        static final TaskHandler handler = new TaskHandler();
        private volatile TaskStatus state = TaskStatus.PENDING;
        private final WorkerCallable worker = new TaskCallable(this);
        /**
         * The future wraps the worker, and isCancelled reads this future's cancellation flag.
         */
        private final FutureTask future = new TaskFuture(this, worker);
        protected void onPreExecute() {
        }
        protected abstract Result doInBackground(Params... params);
        protected void onPostExecute(Result result) {
        }
        protected void onCancelled() {
        }
        protected void onProgressUpdate(Progress... values) {
        }
        public final AsyncTaskEx<Params, Progress, Result> execute(Params... params) {
            // A task is single-use: calling execute while it is RUNNING or FINISHED throws
            // IllegalStateException.
            if (state != TaskStatus.PENDING) {
                switch (state) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task:" + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                }
            }
            state = TaskStatus.RUNNING;
            // onPreExecute runs on the caller's thread before params are stored and before the
            // future is queued.
            onPreExecute();
            worker.params = params;
            executor.execute(future);
            return this;
        }
        void finish(Result result) {
            // A cancelled task hands null to onPostExecute instead of its result. state becomes
            // FINISHED only after onPostExecute returns.
            onPostExecute(isCancelled() ? null : result);
            state = TaskStatus.FINISHED;
        }
        public final boolean isCancelled() {
            return future.isCancelled();
        }
    }
