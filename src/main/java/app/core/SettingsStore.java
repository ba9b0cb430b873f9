/*
 * Declares per-setting status and flag access, merging of a policy map, and block and allow checks
 * keyed by a Matcher.
 */
package app.core;

import java.util.Map;

/**
 * Interface for settings storage operations.
 */
public interface SettingsStore {

    int getStatus(String settingId);

    boolean mergePolicies(boolean updateFlag, Map<String, Boolean> statusMap);

    void setFlag(String settingId, boolean status);

    boolean isBlocked(Matcher controlId);

    boolean isAllowed(Matcher controlId);
}
