package com.qihoo.scheduler;

import android.os.AsyncTask;

import com.qihoo360.reader.util.LogUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * runs the due tasks in the background and schedules the next check
 */
class TaskRunner extends AsyncTask<Void, Void, Integer>{

	final List tasks ;
	final TaskScheduler scheduler;
	
	TaskRunner(TaskScheduler scheduler,List tasks ){
		this.scheduler = scheduler;
		this.tasks = tasks;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		
		// run the tasks. 
		int failCount = 0;
		// Due tasks run one after another on the background thread.
		for( Iterator i = tasks.iterator(); i.hasNext(); ) 
	    {
			PeriodicTask task = (PeriodicTask) i.next();
			task.run();
			if(!task.isSucceeded()){
				failCount++;
			}
	    }
		
		return new Integer(failCount);
	}


	@Override
	protected void onPostExecute(Integer result) {
		// set the next run alarm. 
		Date el = new Date();
		long now = el.getTime();
		
		for( Iterator i = tasks.iterator(); i.hasNext(); ) 
	    {
			PeriodicTask task = (PeriodicTask) i.next();
			if(task.isSucceeded()){
				// Each succeeded task queues its own check for its next run time, never sooner
				// than 10 s. A time already past therefore gives 10 s.
				long next = task.getNextRunTime() - now;
				// ensure what alarm will be awaken after 10 seconds at the shortest
				if(next < 10000){
					next = 10000 ;
				} 
				scheduler.handler.sendEmptyMessageDelayed(scheduler.runMessage, next);
				LogUtils.logDebug(TaskScheduler.TAG, "onPostExecute send RUN msg when succeed delayed "+next);
			}
	    }
		
		// Any failure adds a single extra check 4 hours out. A failed task gets no other
		// reschedule.
		if(result.intValue()>0){
			scheduler.handler.sendEmptyMessageDelayed(scheduler.runMessage, scheduler.failRetryDelay); // delay 4 hours to retry
			LogUtils.logDebug(TaskScheduler.TAG, "onPostExecute send RUN msg when fail delayed 14400000");
		}
		
		// Cleared last, on the handler's thread, after all rescheduled checks are queued.
		scheduler.busy = false;
	}
	
}
