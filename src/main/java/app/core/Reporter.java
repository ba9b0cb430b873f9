package app.core;

/**
 * Status reporter of the measurement runtime. It reports nothing yet.
 */
final class Reporter {
}
