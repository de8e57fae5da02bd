/*
 * Checks a downloaded package against the expected MD5 off the main thread. Then, on the main
 * thread, it either opens the system package installer for the file or shows the update-failed
 * notification. The expected value comes from the activity's md5 field, filled from the launch
 * intent.
 */
package com.qihoo360.reader.updater;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.util.SignatureUtil;
import com.qihoo360.reader.util.LogUtils;

class ApkMd5VerifyTask extends AsyncTask<Void, Void, Boolean> {
    final UpdateNotifyActivity activity;
    final String apkPath;
    
    ApkMd5VerifyTask(UpdateNotifyActivity activity, String apkPath) {
        this.activity = activity;
        this.apkPath = apkPath;
    }
    
    @Override
    protected Boolean doInBackground(Void... voids) {
        String expect = activity.md5;
        String realMd5 = SignatureUtil.getFileMd5(apkPath);
        
        LogUtils.logError("UpdaterNotify", String.format("----verify upgrade apk's MD5:get:%s, expect:%s", realMd5,
                expect));
        
        // A missing digest on either side counts as a mismatch, and the comparison ignores the
        // case of hex letters.
        if (!TextUtils.isEmpty(realMd5) && !(TextUtils.isEmpty(expect))) {
            return realMd5.equalsIgnoreCase(expect);
        }
        
        return false;
    }
    
    @Override
    protected void onPostExecute(Boolean valid) {
        if (valid) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } else {
            LogUtils.logError("UpdaterNotify", "update apk md5 is error!");
            activity.showUpdateFailedNotification();
        }
    }
}
