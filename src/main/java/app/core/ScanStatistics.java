/*
 * Two mutable counters, with no locking of their own.
 */
package app.core;

/**
 * Counts of the infections found by scans.
 */
public final class ScanStatistics {
    public int infectionCount;
    public int puaCount;
}
