/*
 * Decides when to ask the update server for version information, fetches and parses it, and hands
 * the result to UpdateNotifyActivity. checkOnLaunch and checkManually are the entry points; each
 * starts an AsyncTask that calls checkForUpdate off the main thread and then openUpdateActivity on
 * it. checkForUpdate fills the updateInfo map that openUpdateActivity and AutoUpdateTask read
 * afterwards, so those run only after a result of 2. The last check time and the check interval
 * live in AppSettings, and the server response may change the interval.
 */
package com.qihoo360.reader.updater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.qihoo.dialog.context.ProgressDialog;
import com.qihoo360.appinfo.crypto.BaseHttpRequest;
import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.LogUtils;
import com.qihoo360.reader.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Map of string fields keyed by the server's JSON names; null until the first parse and
     * replaced on each later one.
     */
    HashMap updateInfo;

    private ProgressDialog progressDialog = null;

    Context context;

    /**
     * Computed once at construction from the hour-based rate: a rate of 24 gives 24 * 3600 * 1000
     * = 86,400,000 ms. A new rate saved by parseUpdateInfo only takes effect in a later
     * UpdateChecker.
     */
    private long checkIntervalMs = AppSettings.getCheckRate() * 3600 * 1000;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    private void parseUpdateInfo(JSONObject jb) {
        if (jb != null) {
            updateInfo = new HashMap();
            // A missing key throws JSONException and skips the remaining puts, leaving a partly
            // filled map; check_rate is read last, so it is saved only when every other field is
            // present.
            try {
                updateInfo.put("plat", jb.getString("plat"));
                updateInfo.put("apkname", jb.getString("apkname"));
                updateInfo.put("vercode", jb.getString("vercode"));
                updateInfo.put("downloadpath", jb.getString("downloadpath"));
                updateInfo.put("updateinfo", jb.getString("updateinfo"));
                updateInfo.put("force", jb.getString("force"));
                updateInfo.put("md5", jb.getString("md5"));
                
                AppSettings.setCheckRate(Integer.parseInt(jb.getString("check_rate")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 if the package lookup fails, which makes any server version look newer.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageInfo packInfo;
        try {
            packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private boolean isCheckDue() {
        boolean flag = false;
        long current_time = System.currentTimeMillis();
        long last_time = AppSettings.getLastCheckTime();
        // Zero means no check was ever recorded: the clock starts now and this launch does not
        // check.
        if (last_time == 0) {
            AppSettings.setLastCheckTime(System.currentTimeMillis());
        } else {
            long min_diff = current_time - last_time;
            // Example: with a 24-hour interval, a last check 25 hours ago is due, while one 23
            // hours ago is not.
            if (min_diff >= checkIntervalMs) {
                flag = true;
            }
        }

        return flag;
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog(Context context) {
        // The dialog is created once with the first context passed in and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(R.string.update_checking);
        }
        progressDialog.show();
    }

    // Returns 1 when the request failed, 2 when a newer version exists, 3 when up to date
    final int checkForUpdate() {
        JSONObject jb = null;

        int versionCode = getVersionCode(context);

        try {
            // The retry count starts at 0; a null result means a 304, a failed parse or an
            // unexpected status.
            jb = requestUpdateInfo("", "", 0);
            if (jb == null) {
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
        parseUpdateInfo(jb);

        int vercode = 0;
        try {
            // A missing or unparsable vercode leaves 0, so the result is 3. An empty response
            // object, for example, reports up to date.
            vercode = Integer.valueOf((String) this.updateInfo.get("vercode"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtils.logDebug("UpdaterManager", "-------formate error");
        }
        if (vercode > versionCode) {
            return 2;
        } else {
            return 3;
        }
    }

    final void openUpdateActivity() {
        Intent intent = new Intent(context, UpdateNotifyActivity.class);

        intent.putExtra("apkname", (String) updateInfo.get("apkname"));
        intent.putExtra("updateinfo", (String) updateInfo.get("updateinfo"));
        intent.putExtra("downloadpath", (String) updateInfo.get(
                "downloadpath"));
        intent.putExtra("md5", (String) updateInfo.get("md5"));
        context.startActivity(intent);

        UiUtils.isAppInForeground((Activity) context);
    }

    public JSONObject requestUpdateInfo(String bid, String store_id, int retryTimes)
            throws IOException {
        JSONObject content = null;
        BaseHttpRequest request = BaseHttpRequest.create("-1", null, "m", "clientsource");
        // Set on status 493 or an unparsable body; the request is retried, up to 3 times, after
        // closing this one
        boolean retry = false;

        try {

            request.setHeader("x-Type", "apad_reader_upgrade");
            request.setHeader("x-lm", "0");

            // The status comes from a header and defaults to 0 when absent.
            int statusCode = request.getIntHeader("Status", 0);
            if (statusCode == 200) {
                // Reads exactly Content-Length bytes and decodes them as GBK before parsing.
                byte[] data = request.getResponse().readBytes(request.getIntHeader("Content-Length", 0));

                LogUtils.logError("info", "-------string:" + new String(data,
                        "gbk"));

                content = new JSONObject(new String(data, "gbk"));
            } else if (statusCode == 304) {
                LogUtils.logError("info", "----statusCode==304");
            } else if (retryTimes < 3 && statusCode == 493) {
                LogUtils.logError("info", "----statusCode==493");
                retry = true;
            } else {
                if (statusCode == 0) {
                    // A missing status yields an empty object rather than null, so checkForUpdate
                    // goes on and, with no vercode, reports up to date.
                    content = new JSONObject();
                } else {
                    LogUtils.logError("info", "----other error:" + statusCode);
                }
            }
        } catch (IOException e) {
            LogUtils.logError("info", "----Error", e);
            throw e;
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable body is retried like a 493 while fewer than 3 retries have been made.
            retry = retryTimes < 3;
        }

        finally {
            // Closed before any retry, so only one request is open at a time.
            request.close();
        }

        if (retry) {
            // Example: retryTimes runs 0, 1, 2, 3, so there are at most four requests; the fourth
            // cannot retry, and its content, possibly null, is returned up the chain.
            content = requestUpdateInfo(bid, store_id, retryTimes + 1);
        }

        return content;
    }

    public void checkOnLaunch() {

        boolean isNetworkAvailable = NetUtil.isNetworkAvailable();

        if (isNetworkAvailable && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // isUpdating blocks a new check while a download is in progress.
            if (!UpdateNotifyActivity.isUpdating) {
                boolean isCheckDue = isCheckDue();

                if (!isCheckDue) {

                    LogUtils.logError("UpdaterManager", "-----------24 hour update later");
                    return;
                }

                new AutoUpdateTask(this).execute();
            }
        }
    }

    public void checkManually(Context context) {

        boolean network = NetUtil.isNetworkAvailable();
        if (!network) {
            UiUtils.showToastRes(R.string.network_invalid);
        } else if (UpdateNotifyActivity.isUpdating) {
            
            UiUtils.showToastRes(R.string.update_in_bg_tips);
        } else {
            // ManualUpdateTask dismisses this dialog when the result arrives.
            showProgressDialog(context);
            new ManualUpdateTask(this).execute();
        }
    }
}
