package app.core;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Type token for the request headers of a service.
 */
public final class HeadersTypeToken extends TypeToken<HashMap<String, String>> {
}
