package app.core;

/**
 * Configuration of the measurement runtime. It holds nothing yet.
 */
final class AppConfig {
}
