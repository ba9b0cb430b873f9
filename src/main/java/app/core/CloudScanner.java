package app.core;

import app.core.ScanRequest.DetectionSource;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Asks the cloud lookup service (REST) about a file.
 */
public final class CloudScanner extends RemoteScanner {

    public enum CloudStatus { OK, SERVER_ERROR, NETWORK_ERROR }

    public CloudScanner(RestClient client) {
        super(client);
    }

    @Override
    protected Reply lookup(JSONObject query) throws IOException {
        return client.lookup(query);
    }

    @Override
    protected DetectionSource source() {
        return DetectionSource.CLOUD;
    }

    /** The skeleton filter the service asked for, or null for the default one. */
    public String buildSkeleton() {
        return skeletonFilter();
    }
}
