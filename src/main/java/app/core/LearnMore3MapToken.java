package app.core;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Type token for the locale map of the "learn_more_3" category.
 */

public final class LearnMore3MapToken extends TypeToken<Map<String, LearnMoreConfig.ConfigEntry.ConfigEntryOption>> {
}
