/*
 * Handles the scheduler's run message: it starts a check of due tasks unless a background run is
 * still in progress, in which case it reposts the same message after the conflict delay.
 */
package com.qihoo.scheduler;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.reader.util.LogUtils;

class SchedulerHandler  extends Handler {

	final TaskScheduler scheduler;
	
	SchedulerHandler(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}
		
	@Override
	public void handleMessage(Message paramMessage) {
		
		// Only what equal to 1, the scheduler's runMessage, is handled; other messages fall
		// through and are ignored.
		switch (paramMessage.what) {
		
			case 1:{ // run message
				if (!scheduler.busy) { // the run array is not busy, we will run it
					
					LogUtils.logDebug(TaskScheduler.TAG, "mHandler run Task Array");
					scheduler.runDueTasks();
					
					
				} else {
					LogUtils.logDebug(TaskScheduler.TAG, "mHandler delay confilict task");
					sendEmptyMessageDelayed(scheduler.runMessage, scheduler.conflictDelay);
				}
			}
			break;
		}
		
	}

}
