/*
 * Both checks are constants, not read from the device, so every device gets the same answer.
 */
package com.qihoo.screen;

/**
 * The device's brightness profile for the night-mode window brightness: neither a bright nor a
 * dim panel by default.
 */
public class ScreenProfile {
    public static boolean prefersHighBrightness() {
        return false;
    }

    public static boolean prefersLowBrightness() {
        return false;
    }
}
