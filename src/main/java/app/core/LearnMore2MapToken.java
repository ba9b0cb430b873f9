package app.core;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Type token for the locale map of the "learn_more_2" category.
 */

public final class LearnMore2MapToken extends TypeToken<Map<String, LearnMoreConfig.ConfigEntry.ConfigEntryOption>> {
}
