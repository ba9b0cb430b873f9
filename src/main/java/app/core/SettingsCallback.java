/*
 * Implementers get the received settings data, as JSON text, through one method.
 */
package app.core;

/**
 * Receives the data object of the merged settings, as JSON.
 */
public interface SettingsCallback {
    void onSettingsReceived(String dataJson);
}
