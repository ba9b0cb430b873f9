package app.core;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Type token for a list of strings.
 */
public final class StringListTypeToken extends TypeToken<ArrayList<String>> {
}
