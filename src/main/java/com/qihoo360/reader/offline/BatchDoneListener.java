/*
 * Callback for the end of one batch; BatchDoneCounter implements it.
 */
package com.qihoo360.reader.offline;

interface BatchDoneListener {
    void onBatchDone();
}
