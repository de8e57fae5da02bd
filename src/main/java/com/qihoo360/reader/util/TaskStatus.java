/*
 * Lifecycle states of an AsyncTaskEx; execute accepts only a PENDING task.
 */
package com.qihoo360.reader.util;

public enum TaskStatus {
    PENDING,
    RUNNING,
    FINISHED,
}
