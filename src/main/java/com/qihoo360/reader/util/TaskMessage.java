/*
 * Pairs a task with the values that a TaskHandler message delivers to it.
 */
package com.qihoo360.reader.util;

class TaskMessage {
    final AsyncTaskEx task;
    final Object[] params;

    TaskMessage(AsyncTaskEx task, Object... params) {
        this.task = task;
        this.params = params;
    }
}
