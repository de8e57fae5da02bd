package com.qihoo.hip;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Calls listener.handleInBackground on the AsyncTask worker thread, and the result is always null.
 */
class BackgroundTask extends AsyncTask {

	final ScrollListener listener; 
	final Context context;

	BackgroundTask(ScrollListener listener, Context context) {
		super();
		this.listener = listener;
		this.context = context;
	}

	protected Void runInBackground(Void avoid[]) {
		listener.handleInBackground(context);
		return null;
	}

	protected Object doInBackground(Object aobj[]) {
		return runInBackground((Void[]) aobj);
	}
}
