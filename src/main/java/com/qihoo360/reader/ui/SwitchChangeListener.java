/*
 * Callback that ReaderSwitchPreference calls with the new state after storing it under its key.
 */
package com.qihoo360.reader.ui;

public interface SwitchChangeListener {
	public void onSwitchChanged(boolean isChecked);
}
