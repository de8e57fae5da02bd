package com.qihoo.scheduler;

import android.os.Handler;

import com.qihoo360.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * runs periodic tasks through a Handler
 */
public class TaskScheduler {

	public static final String TAG = TaskScheduler.class.getSimpleName();
	private static TaskScheduler instance = null;
	
	final int runMessage = 1;
	Handler handler; 
	boolean busy = false;

	final int conflictDelay = 60000;	//in a conflict, delay for 1 minutes.
	private final int pollDelay = 20000; 		//delay of the first check after a task is put.
	final int failRetryDelay = 14400000 ; //after a failure, retry 4 hours later (4 * 3600 * 1000).


	private HashMap tasks = null;
	
	private TaskScheduler() {
		handler = new SchedulerHandler(this);
		
		tasks = new HashMap();
		
	}
	
	public static TaskScheduler getInstance(){
		if(instance == null){
			instance = new TaskScheduler();
		} 
		return instance;
	}

	private void scheduleCheck(){
		handler.sendEmptyMessageDelayed(runMessage, pollDelay);
	}
	
	/**
	 * check and run the due tasks.
	 */
	final synchronized void runDueTasks() {
		
		if(tasks == null || tasks.size()==0)
			return;
		
		Date el = new Date();
		Iterator iter = tasks.keySet().iterator();
		
		List dueTasks = new ArrayList();
		
		String key;
		while(iter.hasNext()){
			key = (String) iter.next();
			PeriodicTask task = (PeriodicTask) tasks.get(key);
			long current = el.getTime();
			
			// A task counts as due from conflictDelay (60 s) before its next run time.
			if(task!=null && current + conflictDelay > task.getNextRunTime()){
				//ready
				dueTasks.add(task);
				LogUtils.logDebug(TAG, "a task:"+key+" is added to tasklist");
			}else{
				LogUtils.logDebug(TAG, "a task:"+key+" is not on the execute time");
			}
			
		}
		
		// start a async task 
		if(dueTasks.size()>0){
			// busy stays set until TaskRunner.onPostExecute clears it. Until then, each check the
			// handler receives is deferred by a minute.
			busy = true ;
			TaskRunner t = new TaskRunner(this, dueTasks);
			t.execute();
		}
		
	}

	/**
	 * A task put under an existing tag replaces the old one, which is returned. Only manual puts
	 * post a check, pollDelay (20 s) later. Other puts wait for a check that is already queued.
	 */
	public PeriodicTask putTask(String tag, PeriodicTask task,boolean manual){
		PeriodicTask oldTask =  (PeriodicTask) tasks.put(tag, task);
		if(manual)
			scheduleCheck();
		return oldTask;
	}

}
