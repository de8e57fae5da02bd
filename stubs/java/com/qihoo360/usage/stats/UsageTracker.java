/*
 * Stand-in for the usage-statistics SDK, which can't be had here. It keeps the values it is
 * given in memory, adding up the values recorded under one key, and sends nothing.
 */
package com.qihoo360.usage.stats;

import java.util.HashMap;
import java.util.Map;

public class UsageTracker {
    private static final UsageTracker instance = new UsageTracker();

    private final Map<String, Integer> values = new HashMap<String, Integer>();

    public static UsageTracker getInstance() {
        return instance;
    }

    public synchronized void recordValue(String key, int value) {
        Integer sum = values.get(key);
        values.put(key, (sum == null ? 0 : sum) + value);
    }
}
