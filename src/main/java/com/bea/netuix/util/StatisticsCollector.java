/*
 * Accumulates samples under a lock and reports them through toString.
 */
package com.bea.netuix.util;

/**
 * Collects samples of one measurement: count, total, minimum and maximum.
 */
public class StatisticsCollector {
    private final String name;
    private long count;
    private double total;
    /**
     * Starts at the largest double so the first sample always becomes the minimum.
     */
    private double min = Double.MAX_VALUE;
    private double max;

    public StatisticsCollector(String name) {
        this.name = name;
    }

    public synchronized void add(double value) {
        count++;
        total += value;
        min = Math.min(min, value);
        max = Math.max(max, value);
    }

    @Override
    public synchronized String toString() {
        // Average, min and max are left out while count is 0, which avoids printing 0/0 as NaN.
        return name + ": count=" + count + " total=" + total
            + (count == 0 ? "" : " average=" + (total / count) + " min=" + min + " max=" + max);
    }
}
