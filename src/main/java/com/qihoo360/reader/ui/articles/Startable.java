/*
 * Lets a component be started and stopped and report whether it is active.
 */
package com.qihoo360.reader.ui.articles;

public interface Startable {

	public void onStart();

	public void onStop();
	
	public boolean isActive();

}
