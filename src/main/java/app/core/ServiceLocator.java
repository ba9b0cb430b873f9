/*
 * Lazily created, replaceable singleton RestClient shared by the scanners.
 */
package app.core;

/**
 * Holds the cloud client that the scanners use.
 */
public final class ServiceLocator {
    private static RestClient client;

    /**
     * Creates a default client on first use if none was set.
     */
    public static synchronized RestClient get() {
        if (client == null) {
            client = new RestClient();
        }
        return client;
    }

    /**
     * Setting null makes the next get create a new default client.
     */
    public static synchronized void set(RestClient restClient) {
        client = restClient;
    }
}
