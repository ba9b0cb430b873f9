/*
 * Single-method callback for an asynchronous token request.
 */
package app.core;

/**
 * Receives the body of a token response, or null when the request failed.
 */
public interface ResponseListener {
    void onDataReceived(String data);
}
