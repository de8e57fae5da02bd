/*
 * Implemented by StatisticsManager, whose flush needs the Context to reach its content resolver.
 */
package com.qihoo.hip;

import android.content.Context;

/**
 * Work that BackgroundTask runs on its worker thread.
 */
interface BackgroundWork {
    void handleInBackground(Context context);
}
