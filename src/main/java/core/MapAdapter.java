package core;

import com.google.gson.reflect.TypeToken;
import com.telteno.ms.cosmos.CosmosMergedValues;

import java.util.Map;

/**
 * Type token for the controlled apps by package.
 */
public final class MapAdapter extends TypeToken<Map<String, CosmosMergedValues.Common.Applications.Control.ControlApp>> {
}
