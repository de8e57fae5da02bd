/*
 * Reads the active network from the system ConnectivityManager through the application context,
 * and reports whether it is connected or connected over Wi-Fi. Each call queries the service
 * again, and nothing is cached.
 */
package com.qihoo360.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo360.reader.ReaderApplication;

/**
 * Network state of the device, from ConnectivityManager.
 */
public class NetUtil {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ReaderApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network, so both checks then return
        // false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
