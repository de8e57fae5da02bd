package com.qihoo.scheduler;

/**
 * Contract used by TaskScheduler: after run, isSucceeded reports that run's result.
 */
public interface PeriodicTask {

	/**
	 * unix timestamp in milliseconds.
	 */
	long getNextRunTime();

	void run();
	
	boolean isSucceeded();
	
}
