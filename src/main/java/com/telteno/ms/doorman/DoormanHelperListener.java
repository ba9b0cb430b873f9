package com.telteno.ms.doorman;

/**
 * Receives each services document that doorman sends.
 */
public interface DoormanHelperListener {
    void onServicesUpdated(DoormanServicesJSON services);
}
