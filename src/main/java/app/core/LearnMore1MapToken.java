package app.core;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Type token for the locale map of the "learn_more_1" category.
 */

public final class LearnMore1MapToken extends TypeToken<Map<String, LearnMoreConfig.ConfigEntry.ConfigEntryOption>> {
}
