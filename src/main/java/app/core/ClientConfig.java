package app.core;

/**
 * Configuration of a settings client. It holds nothing yet.
 */
public final class ClientConfig {
}
