/*
 * Closes the given context dialog on any click of the view it is attached to.
 */
package com.qihoo.dialog.context;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final ContextDialog contextDialog;

	DismissClickListener(ContextDialog contextDialog) {
		this.contextDialog = contextDialog;
	}

	@Override
	public void onClick(View v) {
		contextDialog.dismiss();
	}
}
