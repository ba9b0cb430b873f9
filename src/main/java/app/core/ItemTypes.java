/*
 * Converts a scan job's state and result into the codes that are stored and reported, and turns
 * status codes into display names.
 */
package app.core;

/**
 * Codes of scan items as they are stored and reported.
 */
final class ItemTypes {
    private static final String[] STATUS_NAMES =
            {"unknown", "clean", "infected", "potentially unwanted", "cancelled", "error", "skipped"};

    /** 0 queued, 1 in progress, 2 completed. */
    static int typeOf(ScanJob job) {
        // CANCELLED and IN_PROGRESS both map to 1.
        switch (job.state) {
            case QUEUED:
                return 0;
            case COMPLETED:
                return 2;
            default:
                return 1;
        }
    }

    static int resultOf(ScanJob job) {
        return job.resultCode;
    }

    static String nameOf(int status) {
        // Codes outside 0 to 6 fall back to "(unknown)" instead of throwing.
        return status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "(unknown)";
    }
}
