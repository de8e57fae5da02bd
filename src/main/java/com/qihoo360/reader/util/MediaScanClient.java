/*
 * Callback for the MediaScannerConnection held in DeviceUtils.scanner. Once connected, it scans
 * the stored path. When the scan completes, it disconnects and clears that shared field. Each step
 * does nothing if the field is already null.
 */
package com.qihoo360.reader.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 媒体扫描回调：连接后扫描指定文件，扫描完成后断开连接
 */
final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final String path;

    MediaScanClient(String path) {
        this.path = path;
    }

    @Override
    public void onMediaScannerConnected() {
        if (null != DeviceUtils.scanner) {
            DeviceUtils.scanner.scanFile(this.path, null);
        }
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        if (null != DeviceUtils.scanner) {
            DeviceUtils.scanner.disconnect();
            DeviceUtils.scanner = null;
        }
    }
}
