package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Gson's ReflectiveTypeAdapterFactory.Adapter counts as reflective here. Any other adapter is treated as specific and wins over a reflective one.
 */
public final class TypeAdapterResolver {

    // Prefers the runtime type's adapter unless it is a reflective one and the declared type has a specific adapter.
    public static TypeAdapter resolveAdapter(Gson gson, Class typeFromCaller, Object value) {
        // A null value has no class, so the declared type is used and no switching happens.
        Class runtimeType;
        if (value != null) {
            runtimeType = value.getClass();
        } else {
            runtimeType = typeFromCaller;
        }
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(runtimeType));
        TypeAdapter returnAdapter = adapter;
        // This is a reference comparison. When the value's class is the declared class, the
        // runtime adapter is returned unchanged.
        if (typeFromCaller != runtimeType) {
            if (adapter instanceof ReflectiveTypeAdapterFactory.Adapter) {
                returnAdapter = gson.getAdapter(typeFromCaller);
                // The declared type's adapter is reflective too, so the runtime adapter is kept.
                if (returnAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) {
                    returnAdapter = adapter;
                }
            }
        }
        return returnAdapter;
    }

    // Same as resolveAdapter, for a type token whose type may be refined by the value's runtime class.
    public static TypeAdapter resolveTypeAdapter(Gson gson, TypeToken typeToken, Object value) {
        Type runtimeType;
        Type type = typeToken.getType();
        // The value's class replaces the declared type only for plain classes and type variables.
        // A parameterized type such as List<String> is kept, and the type != runtimeType check
        // below then skips the switch.
        if (value != null && (type == Object.class || (type instanceof TypeVariable) || (type instanceof Class))) {
            runtimeType = value.getClass();
        } else {
            runtimeType = type;
        }
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(runtimeType));
        TypeAdapter returnAdapter = adapter;
        if (type != runtimeType) {
            if (adapter instanceof ReflectiveTypeAdapterFactory.Adapter) {
                returnAdapter = gson.getAdapter(typeToken);
                if (returnAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) {
                    returnAdapter = adapter;
                }
            }
        }
        return returnAdapter;
    }
}
