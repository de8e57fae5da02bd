/*
 * Holds two static checks: network availability is passed on to NetUtil, and the SD card counts as
 * usable only when external storage reports it is mounted.
 */
package com.qihoo360.reader.util;

import android.os.Environment;

/**
 * Whether the network and the SD card can be used.
 */
public class NetworkState {
    public static boolean isAvailable() {
        return NetUtil.isNetworkAvailable();
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
