package app.core;

import java.util.Map;

/**
 * Type token for the locale map of the "learn_more_1" category.
 */

public final class LearnMore1MapToken extends axt<Map<String, LearnMoreConfig.ConfigEntry.ConfigEntryOption>> {
}
