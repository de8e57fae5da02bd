/*
 * Runs a BackgroundWork callback's handleInBackground with the stored context on an AsyncTask
 * worker thread, giving a null result.
 */
package com.qihoo.hip;

import android.content.Context;
import android.os.AsyncTask;

class BackgroundTask extends AsyncTask {

	final BackgroundWork listener; 
	final Context context;

	BackgroundTask(BackgroundWork listener, Context context) {
		super();
		this.listener = listener;
		this.context = context;
	}

	protected Void runInBackground(Void params[]) {
		listener.handleInBackground(context);
		return null;
	}

	protected Object doInBackground(Object params[]) {
		return runInBackground((Void[]) params);
	}
}
