/*
 * Shows a modal progress dialog whose message text comes from a string resource.
 */
package com.qihoo.dialog.context;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.qihoo360.reader.R;

public class ProgressDialog extends Dialog {
	private TextView messageView;
	
	public ProgressDialog(Context context) {
		super(context);
		getContext().setTheme(R.style.progress_dialog);
		setContentView(R.layout.rd_custom_progress_dialog);
		
		setCanceledOnTouchOutside(false);
		// Neither back nor an outside tap closes it, so the owner must call dismiss itself.
		setCancelable(false);
		
		messageView = (TextView) findViewById(R.id.textView1);
	}
	
	public void setMessage(int strResource){
		messageView.setText(strResource);
	}
}
