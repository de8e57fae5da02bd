/*
 * Callback for a ChoiceDialog pick; returning true detaches the listener.
 */
package com.qihoo360.reader.ui;

public interface ChoiceListener {

    public boolean onChoose(int code, Object label);
}
