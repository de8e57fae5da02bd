/*
 * Shows, hides or delays hiding the channel screen's indicator tips.
 */
package com.qihoo360.reader.ui;

public interface TipsController {
    void scheduleAutoHide();

    void showTips();

    void hideTips();
}
