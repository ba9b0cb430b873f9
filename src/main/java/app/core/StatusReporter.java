package app.core;

/**
 * Interface for status reporting operations.
 */
public interface StatusReporter {

    void sendReport(String reportType, String action, String relayPid, String params);

    void setReportingEnabled(boolean enabled);
}
