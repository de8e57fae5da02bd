/*
 * Shows the write-to-storage error toast; ImageFileCache posts it to the main looper.
 */
package com.qihoo360.reader.cache;

import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.UiUtils;

final class ShowWriteErrorRunnable implements Runnable {
    public void run() {
        UiUtils.showToastRes(R.string.rd_write_file_to_sdcard_error);
    }
}
