package com.qihoo.dialog.context;

/**
 * One menu entry. Its data is handed back unchanged to the listener when the entry is tapped.
 */
public class ItemData {
	public int titleRes;// Title string resource
	public int iconRes;// Icon resource, -1 for none
	public Object data;
}
