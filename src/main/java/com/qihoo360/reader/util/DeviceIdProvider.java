/*
 * Returns the cached device id. If the cache is empty, it builds the id as the MD5 hex of the
 * device id followed by the MAC address, then stores it in AppSettings. Later calls read that
 * stored value.
 */
package com.qihoo360.reader.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.ReaderApplication;

public class DeviceIdProvider {
    public static String getDeviceId() {
        String value = AppSettings.getCachedDeviceId();
        if (TextUtils.isEmpty(value)) {
            Context context = ReaderApplication.getInstance();
            String id = DeviceUtils.getDeviceId(context);
            String mac = DeviceUtils.getMacAddress(context);
            value = Md5Util.md5String(id + mac);
            AppSettings.setCachedDeviceId(value);
        }
        return value;
    }
}
