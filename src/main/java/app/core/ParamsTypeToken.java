package app.core;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Type token for the query params of a service.
 */
public final class ParamsTypeToken extends TypeToken<HashMap<String, String>> {
}
