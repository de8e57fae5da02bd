/*
 * Resolves a tapped slot to its item and passes the item's title resource and data to the listener
 * if one is set. It dismisses the dialog in every case.
 */
package com.qihoo.dialog.context;

import android.view.View;

import com.qihoo360.reader.util.LogUtils;

class ItemClickListener implements View.OnClickListener {

	final ContextDialog contextDialog;

	ItemClickListener(ContextDialog contextDialog) {
		this.contextDialog = contextDialog;
	}

	@Override
	public void onClick(View v) {
		int seq = (Integer) v.getTag();
		// the empty third view shifts later views one index down
		if (4 == contextDialog.items.size() || 5 == contextDialog.items.size()) {
			// Example: with five items, slot 4 gives seq 3, the fourth item.
			if (seq > 2)
				seq--;
		}
		LogUtils.logDebug(ContextDialog.TAG, "ContextDialogItem clicked SEQ:"
				+ seq);
		if (contextDialog.listener != null) {
			ItemData item = (ItemData) contextDialog.items.get(seq);
			contextDialog.listener.onItemSelected(item.titleRes, item.data);
		}
		contextDialog.dismiss();
	}
}
