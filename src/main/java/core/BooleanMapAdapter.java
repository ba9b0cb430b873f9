package core;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Type token for a map of booleans.
 */
public final class BooleanMapAdapter extends TypeToken<Map<String, Boolean>> {
}
