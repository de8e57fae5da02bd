/*
 * Forwards to the common profile, so both full-screen answers always match.
 */
package com.qihoo.device;

public class ScreenProfile {
    public static boolean supportsFullScreen() {
        return com.qihoo.common.ScreenProfile.isFullScreenEnabled();
    }
}
