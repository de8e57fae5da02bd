/*
 * Always answers yes; nothing about the device is inspected.
 */
package com.qihoo.common;

/**
 * Whether this device lets the reader switch its screens to full screen.
 */
public class ScreenProfile {
    public static boolean isFullScreenEnabled() {
        return true;
    }
}
