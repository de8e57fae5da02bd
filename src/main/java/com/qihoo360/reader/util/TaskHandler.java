/*
 * Handles each TaskMessage according to its what code. Code 1 passes params[0] to finish, 2 passes
 * all params to onProgressUpdate, and 3 calls onCancelled. Any other code is ignored.
 */
package com.qihoo360.reader.util;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
    public void handleMessage(Message message) {
        TaskMessage result = (TaskMessage) message.obj;
        switch (message.what) {
            case 1: // deliver the result
                result.task.finish(result.params[0]);
                break;
            case 2: // publish progress
                result.task.onProgressUpdate(result.params);
                break;
            case 3: // task cancelled
                result.task.onCancelled();
                break;
        }
    }
}
