/*
 * A time picker dialog whose isDismissing returns true only while its dismiss() call is running,
 * so code reached from inside super.dismiss() can detect dismissal.
 */
package com.qihoo360.reader.util;

import android.app.TimePickerDialog;
import android.content.Context;

public class DismissAwareTimePickerDialog extends TimePickerDialog {

	private boolean dismissing = false;
	
	public DismissAwareTimePickerDialog(Context context,
			OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	public boolean isDismissing() {
		return dismissing;
	}
		
	@Override
	public void dismiss() {
		dismissing = true;
		super.dismiss();
		dismissing = false;
	}
	
}
