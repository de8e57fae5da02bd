/*
 * Task states; the type also serves for the load tasks' empty parameter arrays.
 */
package com.qihoo360.reader.offline;

public enum TaskState {
    COMPLETED,
    ERROR,
    NOT_RUNNING,
    RUNNING,
    USER_CANCEL,
    WAITING;

}
