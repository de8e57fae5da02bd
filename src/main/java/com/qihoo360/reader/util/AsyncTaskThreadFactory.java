/*
 * Names each pool thread with a counter starting at 1, giving AsyncTaskEx #1, then #2, and so on,
 * with no repeats across threads.
 */
package com.qihoo360.reader.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AsyncTaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(1);
    public Thread newThread(Runnable r) {
        return new Thread(r, "AsyncTaskEx #" + threadCount.getAndIncrement());
    }
}
