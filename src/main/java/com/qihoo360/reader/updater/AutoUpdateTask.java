/*
 * Runs the update check started at launch in the background and only acts when a newer version
 * exists. Result codes follow checkForUpdate (1 failure, 2 newer, 3 current), plus 4 when the
 * activity is not in the foreground, in which case the server is never asked.
 */
package com.qihoo360.reader.updater;

import android.app.Activity;
import android.os.AsyncTask;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.ui.UiUtils;
import com.qihoo360.reader.util.LogUtils;

class AutoUpdateTask extends AsyncTask<Void, Void, Integer> {
    final UpdateChecker checker;
    
    AutoUpdateTask(UpdateChecker checker) {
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
            // Only a forced update opens the prompt automatically; the check time is recorded
            // either way.
            if ("1".equals(checker.updateInfo.get("force"))) {
                checker.openUpdateActivity();
                
            }
            AppSettings.setLastCheckTime(System.currentTimeMillis());
            
        } else if(result.intValue() == 4){
            LogUtils.logError("UpdaterManager", "------activity is not in top task stack");
        }
    }
}
