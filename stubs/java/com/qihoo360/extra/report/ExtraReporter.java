/*
 * Stand-in for the extra-report SDK, which can't be had here and whose service is unknown.
 * report() sends nothing.
 */
package com.qihoo360.extra.report;

import android.content.Context;

public class ExtraReporter {
    private static final ExtraReporter instance = new ExtraReporter();

    public static ExtraReporter getInstance() {
        return instance;
    }

    public void report(Context context) {
    }
}
