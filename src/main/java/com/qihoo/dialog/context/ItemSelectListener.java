/*
 * Receives a chosen item's title resource id and data; ItemClickListener ignores the returned
 * boolean.
 */
package com.qihoo.dialog.context;

public interface ItemSelectListener {
	boolean onItemSelected(int itemTitleId, Object data);
}
