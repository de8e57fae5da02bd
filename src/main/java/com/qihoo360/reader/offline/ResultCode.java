/*
 * Outcome of a run, passed to the download manager's notifyResult.
 */
package com.qihoo360.reader.offline;

public enum ResultCode {
    OKAY,
    FAILURE,
    CANCELED;

}
