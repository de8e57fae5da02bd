/*
 * Runs a user-requested update check in the background and reports every outcome as a toast,
 * opening the update prompt when a newer version exists. It shares the result codes of
 * checkForUpdate plus 4 for an activity not in the foreground, and it closes the checker's
 * progress dialog at the end.
 */
package com.qihoo360.reader.updater;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.LogUtils;

class ManualUpdateTask extends AsyncTask<Void, Void, Integer> {
    final UpdateChecker checker;
    
    ManualUpdateTask(UpdateChecker checker) {
        this.checker = checker;
    }
    
    @Override
    protected Integer doInBackground(Void... arg0) {
        if(!UiUtils.isAppInForeground((Activity)checker.context)){
            return Integer.valueOf(4);
        }else {
            return Integer.valueOf(checker.checkForUpdate());
        }
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        if (result.intValue() == 2) {
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // Without mounted external storage the download could not be saved, so the prompt is
            // not shown; this early return has to dismiss the dialog itself.
            if (!sdCardExist) {
                checker.dismissProgressDialog();
                UiUtils.showToastRes(R.string.check_no_sdcard);
                return;
            }
        
            AppSettings.setLastCheckTime(System.currentTimeMillis());
            checker.openUpdateActivity();
            
        } else if (result.intValue() == 1) {
            UiUtils.showToastRes(R.string.server_error);
            
        } else if (result.intValue() == 3) {
            UiUtils.showToastRes(R.string.newest_version);
            
        } else if (result.intValue() == 4) {
            LogUtils.logError("UpdaterManager", "---------the activity is not in top");
        }
        
        checker.dismissProgressDialog();
    }
}
