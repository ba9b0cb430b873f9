/*
 * Carries one scan through the pipeline: why it was started, and the verdict, source and cloud id
 * that the scanners fill in.
 */
package app.core;

/**
 * What one file scan was asked for and what it found.
 */
public final class ScanRequest {

    public enum ScanTrigger { API_CALL, IDLE, MEMCARD_INSERTED, ON_INSTALL, BOOT_SCAN }

    public enum ScanVerdict { MALWARE, CLEAN, PUA, UNKNOWN }

    public enum DetectionSource { CACHE_DETECTION, LOCAL, CLOUD, ONLINE }

    public final ScanTrigger trigger;
    /**
     * Stays UNKNOWN unless a scanner records a verdict.
     */
    public ScanVerdict verdict = ScanVerdict.UNKNOWN;
    /**
     * null until a scanner records where its verdict came from.
     */
    public DetectionSource source;
    public String cloudId;

    public ScanRequest(ScanTrigger trigger) {
        this.trigger = trigger;
    }
}
