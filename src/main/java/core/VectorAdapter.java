package core;

import com.google.gson.reflect.TypeToken;
import com.telteno.ms.cosmos.CosmosMergedValues;

import java.util.Vector;

/**
 * Type token for the ranges of a curfew day.
 */
public final class VectorAdapter extends TypeToken<Vector<CosmosMergedValues.Common.Time.Curfew.CurfewDay.Range>> {
}
