/*
 * Callable base holding the params that execute stores before it submits the task.
 */
package com.qihoo360.reader.util;

import java.util.concurrent.Callable;

abstract class WorkerCallable implements Callable {
    Object[] params;
}
