package app.core;

import java.util.Map;

/**
 * Type token for the locale map of the "learn_more_3" category.
 */

public final class LearnMore3MapToken extends axt<Map<String, LearnMoreConfig.ConfigEntry.ConfigEntryOption>> {
}
