/*
 * Downloads the update package on a background thread into the external storage download folder
 * and reports to UpdateNotifyActivity through its handler. It reads apkName and downloadPath from
 * the activity and writes downloadDir back, which installDownloadedApk later uses to find the
 * file. Message 1 carries periodic progress, 2 signals the end of the stream, and 3 any failure;
 * the percentage itself travels in the activity's progress field. With no mounted card it only
 * shows a toast and cancels notifications 4 and 0.
 */
package com.qihoo360.reader.updater;

import android.os.Environment;

import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

class ApkDownloadThread extends Thread {
    final UpdateNotifyActivity activity;
    
    ApkDownloadThread(UpdateNotifyActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        try {
            String sdCard = Environment.getExternalStorageState();
            if (sdCard.equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + "/";
                // downloadDir must be set before message 2 arrives, since installDownloadedApk
                // resolves the file from it.
                activity.downloadDir = path + "download";
                File dirFile = new File(activity.downloadDir);
                boolean dirExist = dirFile.exists();
                if (!dirExist) {
                    dirFile.mkdir();
                }

                File file = new File(activity.downloadDir, activity.apkName);
                // The trailing separator keeps a sibling folder such as downloadX from passing the
                // prefix test; a name containing ../ resolves outside and is rejected before any
                // network work.
                String dirPath = dirFile.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("apk name outside download directory: " + activity.apkName);
                }

                URL url = new URL(activity.downloadPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();

                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                FileOutputStream fos = new FileOutputStream(file);
                int count = 0;
                byte[] buffer = new byte[1024];
                long oldTime = System.currentTimeMillis();
                for (;;) {
                    int numread = is.read(buffer);
                    if (numread > 0) {
                        count += numread;
                    }

                    // The float cast avoids integer division. Example: 51200 of 204800 bytes gives
                    // 0.25 * 100 = 25, where integer division would give 0 until the end.
                    activity.progress = (int) (((float) count / length) * 100);

                    long newTime = System.currentTimeMillis();
                    // Progress messages go out at most once every 500 ms rather than for every 1
                    // KB chunk.
                    if (newTime - oldTime >= 500L) {
                        activity.handler.sendEmptyMessage(1);
                        oldTime = newTime;
                    }
                    // A non-positive read ends the loop and sends message 2, which starts the MD5
                    // check and install.
                    if (numread <= 0) {
                        activity.handler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buffer, 0, numread);
                }
                fos.close();
                is.close();
                
            } else {
                UiUtils.showToast("检测到您没有sd卡，暂时不能更新");
                
                activity.notificationManager.cancel(4);
                activity.notificationManager.cancel(0);
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtils.logError("info", "--------------malforedUrl exception");
            // Every failure path sends message 3 so the handler clears isUpdating and shows the
            // failure notification.
            activity.handler.sendEmptyMessage(3);
    
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            LogUtils.logError("info", "--------------timeout exception");
            activity.handler.sendEmptyMessage(3);
            
        } catch (IOException e) {
            LogUtils.logError("info", "--------------IO exception");
            activity.handler.sendEmptyMessage(3);
            e.printStackTrace();
            
        } catch (Exception e) {
            LogUtils.logError("info", "--------------exception");
            activity.handler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }
}
